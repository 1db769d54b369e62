package player

/**
 * Namespace holding the callback used when picking an external player.
 */
object PlayerUtils {
    /** Told which installed player (package and activity class) the user picked. */
    interface PlayerResultCallback {
        fun confirmAddPlayer(packageName: String?, className: String?)
    }
}

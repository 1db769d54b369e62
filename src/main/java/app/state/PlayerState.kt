/*
 * A process-wide singleton holding one mutable stream type. The private constructor forces callers
 * through getInstance.
 */
package app.state

/** The stream type the native players are opened for ("live", "radio", "movie", "series"). */
class PlayerState private constructor() {
    @JvmField
    var streamType: String? = null

    companion object {
        private val INSTANCE = PlayerState()

        @JvmStatic
        fun getInstance(): PlayerState = INSTANCE
    }
}

/*
 * StyledPlayerView subclass adding position and seek helpers that forward to the attached player.
 */
package media

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.ui.StyledPlayerView

/** The players' video view; seeks the player it shows. */
class SeekablePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : StyledPlayerView(context, attrs) {
    /**
     * Returns 0 when no player is attached.
     */
    fun getCurrentPosition(): Long = player?.currentPosition ?: 0L

    /**
     * Does nothing without a player.
     */
    fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs)
    }
}

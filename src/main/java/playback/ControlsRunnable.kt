/*
 * Runnable whose which code selects a live-player action; only 1 is handled, and other values do
 * nothing.
 */
package playback

import com.velbevel.devplayer.player.StreamLivePlayerActivity

/** Case 1: hides the live player's controls and seek overlay (posted 3 s after the last seek). */
class ControlsRunnable(private val activity: StreamLivePlayerActivity, private val which: Int) : Runnable {
    override fun run() {
        when (which) {
            1 -> activity.hideControls()
        }
    }
}

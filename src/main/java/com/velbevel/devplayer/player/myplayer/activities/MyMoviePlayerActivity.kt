/*
 * Replaces the base seek with a direct seek on the player view and a delayed reset of the overlay.
 */
package com.velbevel.devplayer.player.myplayer.activities

import app.callbacks.UiRunnable
import com.velbevel.devplayer.player.StreamPlayerActivity

/** The "Default Player" for movies and episodes; its seek overlay is reset by UiRunnable case 5. */
class MyMoviePlayerActivity : StreamPlayerActivity() {
    override fun seek(offsetMs: Long) {
        seekOffset = offsetMs
        showSeek(offsetMs)
        // For example, at 5 s a 10 s rewind gives -5 s, which is clamped to 0 below.
        val position = playerView.getCurrentPosition() + seekOffset
        playerView.seekTo(if (position > 0L) position else 0L)
        // Clears every pending task of the controls handler, so the 3 s countdown restarts from
        // the latest seek.
        controlsHandler?.removeCallbacksAndMessages(null)
        controlsHandler?.postDelayed(UiRunnable(this, 5), 3000L)
    }

    companion object {
        /** Read by UiRunnable case 5. */
        const val DEFAULT_CODE = 0
    }
}

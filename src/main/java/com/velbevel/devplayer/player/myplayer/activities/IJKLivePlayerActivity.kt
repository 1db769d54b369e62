/*
 * Only the task that clears the typed channel number differs from the live player; everything else
 * is inherited unchanged.
 */
package com.velbevel.devplayer.player.myplayer.activities

import app.callbacks.UiRunnable
import com.velbevel.devplayer.player.StreamLivePlayerActivity

/** The "Default Player" for live channels: the live player, whose typed channel number is cleared by UiRunnable case 4. */
class IJKLivePlayerActivity : StreamLivePlayerActivity() {
    override fun zapCancel(): Runnable = UiRunnable(this, 4)

    companion object {
        /** Read by UiRunnable case 4. */
        const val DEFAULT_CODE = 0
    }
}

/*
 * A runnable that clears a typed channel number. which selects the action; only 1 does anything,
 * and other values run without effect.
 */
package app.player

import android.view.View
import android.widget.TextView
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.swordsiptv.R

/** Case 1: ends a channel-number entry: the typed digits are cleared and the zapping overlay hidden. */
class ZapHideRunnable(private val activity: StreamLivePlayerActivity, private val which: Int) : Runnable {
    override fun run() {
        when (which) {
            1 -> {
                // Empties the digit buffer in place, so the next digit typed starts a new number.
                activity.zappingChannelNumber.setLength(0)
                (activity.findCachedView(R.id.tv_channel_zapping) as TextView?)?.text = ""
                activity.findCachedView(R.id.ll_channel_zapping)?.visibility = View.GONE
            }
        }
    }
}

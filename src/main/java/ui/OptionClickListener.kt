/*
 * Routes a click by its case number; every number but 8 is ignored, and 8 passes the same view on
 * to ActionClickListener.
 */
package ui

import android.view.View
import app.callbacks.ActionClickListener
import com.velbevel.devplayer.activities.OtherAppActivity

/** Numbered click actions; 8 = OtherAppActivity "install diary" (ActionClickListener 8 does it). */
class OptionClickListener(private val host: Any, private val case: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (case) {
            // host must be an OtherAppActivity here, or the cast throws ClassCastException.
            8 -> ActionClickListener(host as OtherAppActivity, 8).onClick(v)
        }
    }
}

/*
 * Only case 11 acts: it finishes the host, which must then be an OtherAppActivity; any other
 * number does nothing.
 */
package ui

import android.view.View
import com.velbevel.devplayer.activities.OtherAppActivity

/** Numbered click actions; 11 = back on OtherAppActivity. */
class ViewClickListener(private val host: Any, private val case: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (case) {
            11 -> (host as OtherAppActivity).finish()
        }
    }
}

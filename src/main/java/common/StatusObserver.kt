/*
 * Puts each status string into the screen's text view. host is cast to the screen type the case
 * names, and any other case value, or a missing view, leaves the screen unchanged.
 */
package common

import android.widget.TextView
import androidx.lifecycle.Observer
import com.velbevel.devplayer.activities.ImportEPGActivity
import com.velbevel.swordsiptv.R

/** Shows an import status on its screen; [case] 1 is the EPG import. */
class StatusObserver(private val host: Any, private val case: Int) : Observer<String> {
    override fun onChanged(value: String) {
        when (case) {
            1 -> (host as ImportEPGActivity).findViewById<TextView?>(R.id.tvEPGStatus)?.text = value
        }
    }
}

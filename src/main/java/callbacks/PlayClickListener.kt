/*
 * Click handler for the play and heart buttons. On every click, host is cast to
 * ShowSeriesDetailActivity.
 */
package callbacks

import android.view.View
import com.velbevel.devplayer.activities.ShowSeriesDetailActivity
import common.FavouriteToggle

/** Clicks of the series detail screen: 0 play (goes to the episodes), 1 the favourite heart. */
class PlayClickListener(private val host: Any, private val case: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        val activity = host as ShowSeriesDetailActivity
        when (case) {
            // Play reuses ActivityClickListener case 1, so it opens the same episode screen with
            // the same extras.
            0 -> ActivityClickListener(activity, 1).onClick(v)
            1 -> FavouriteToggle.toggle(activity)
        }
    }
}

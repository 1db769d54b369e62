/*
 * A click handler whose behaviour is fixed by case at construction. On every click, host is cast
 * to ShowSeriesDetailActivity, so any other host fails there. Case 0 goes back through the
 * dispatcher. Case 1 opens SeriesEpisodeActivity with the screen's model, category id and content
 * type as extras. Any other case does nothing.
 */
package callbacks

import android.content.Intent
import android.view.View
import com.velbevel.devplayer.activities.SeriesEpisodeActivity
import com.velbevel.devplayer.activities.ShowSeriesDetailActivity

/** Clicks of the series detail screen: 0 back, 1 its seasons and episodes. */
class ActivityClickListener(private val host: Any, private val case: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        val activity = host as ShowSeriesDetailActivity
        when (case) {
            0 -> activity.onBackPressedDispatcher.onBackPressed()
            1 -> activity.startActivity(
                Intent(activity, SeriesEpisodeActivity::class.java)
                    .putExtra("model", activity.streamModel)
                    .putExtra("category_id", activity.categoryId)
                    .putExtra("type", activity.contentType)
            )
        }
    }
}

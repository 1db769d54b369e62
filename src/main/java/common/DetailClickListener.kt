/*
 * One listener class serves several buttons, told apart by case, and any other case does nothing.
 */
package common

import android.view.View
import com.velbevel.devplayer.activities.ShowMovieDetailActivity

/** Clicks of the movie detail screen: 0 back, 1 add to / remove from favourites. */
class DetailClickListener(private val host: Any, private val case: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The cast throws unless host is a ShowMovieDetailActivity.
        val activity = host as ShowMovieDetailActivity
        when (case) {
            0 -> activity.onBackPressedDispatcher.onBackPressed()
            1 -> FavouriteToggle.toggle(activity)
        }
    }
}

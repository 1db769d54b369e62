/*
 * Click handler for the trailer and add-to-favourites buttons, with host cast to
 * ShowSeriesDetailActivity. Case 1 calls the same FavouriteToggle as the heart in
 * PlayClickListener, so both buttons run one toggle.
 */
package callbacks

import android.content.Intent
import android.view.View
import com.velbevel.devplayer.activities.ShowSeriesDetailActivity
import com.velbevel.devplayer.activities.YouTubePlayerActivity
import common.FavouriteToggle

/** Clicks of the series detail screen: 0 the trailer, 1 "add to fav" (toggles the favourite). */
class TrailerClickListener(private val host: Any, private val case: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        val activity = host as ShowSeriesDetailActivity
        when (case) {
            0 -> activity.startActivity(
                Intent(activity, YouTubePlayerActivity::class.java)
                    .putExtra("youtube_trailer", activity.streamModel?.trailerUrl ?: "")
            )
            1 -> FavouriteToggle.toggle(activity)
        }
    }
}

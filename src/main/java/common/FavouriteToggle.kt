/*
 * Flips the favourite state of the stream shown on a movie or series detail screen. Each public
 * overload passes the screen's model, its current flag and a setter. The callback writes the
 * resulting state back through the setter and redraws the heart icon from it.
 */
package common

import android.content.Context
import android.widget.ImageView
import app.auth.SessionUtils
import app.auth.addToFavourites
import app.auth.clearCache
import app.auth.removeFromFavourites
import callback.BoolCallback
import com.velbevel.devplayer.activities.ShowMovieDetailActivity
import com.velbevel.devplayer.activities.ShowSeriesDetailActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R

/** Adds the detail screen's stream to the "favourite" list or removes it, then updates the heart. */
object FavouriteToggle {

    @JvmStatic
    fun toggle(activity: ShowMovieDetailActivity) =
        toggle(activity, activity.streamModel, activity.isFavourite) { activity.isFavourite = it }

    @JvmStatic
    fun toggle(activity: ShowSeriesDetailActivity) =
        toggle(activity, activity.streamModel, activity.isFavourite) { activity.isFavourite = it }

    /**
     * The current flag picks the action: true removes the stream from the "favourite" list, false
     * adds it.
     */
    private fun toggle(activity: android.app.Activity, model: StreamDataModel?, isFavourite: Boolean, store: (Boolean) -> Unit) {
        val callback = object : BoolCallback {
            override fun onResult(result: Boolean) {
                store(result)
                SessionUtils.setFavouriteIcon(activity.findViewById<ImageView?>(R.id.ivFavouriteHeart), result)
            }
        }
        val context: Context = activity
        if (isFavourite) removeFromFavourites(context, model, "favourite", callback)
        else addToFavourites(context, model, callback)
        // Runs once the add or remove call returns, whatever its result. A null model passes a
        // null type.
        clearCache(model?.streamType)
    }
}

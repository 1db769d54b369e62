/*
 * Reacts to LiveData values for the screen chosen by case. Only case 2 is handled, and any other
 * case ignores every value. For the movie detail screen, it fills or hides each info row, sets the
 * plot, rating and trailer button, hands over the backdrops, and then reveals the details and
 * hides the progress.
 */
package common

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.lifecycle.Observer
import app.auth.SessionUtils
import com.velbevel.devplayer.activities.ShowMovieDetailActivity
import com.velbevel.swordsiptv.R
import models.VodInfoModel

/** LiveData observer of a screen; [case] picks the screen (2: movie detail fills its info). */
class ActivityObserver(private val host: Any, private val case: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (case) {
            2 -> {
                // The cast throws unless host is a ShowMovieDetailActivity.
                val activity = host as ShowMovieDetailActivity
                // A value that is not a VodInfoModel, or that has no info, leaves the screen
                // untouched, progress included.
                val info = (value as? VodInfoModel)?.info ?: return
                fun show(textId: Int, rowId: Int, text: String?) {
                    // An empty value hides its whole row rather than leaving a blank text.
                    if (text.isNullOrEmpty()) {
                        activity.findViewById<View?>(rowId)?.visibility = View.GONE
                    } else {
                        activity.findViewById<TextView?>(textId)?.text = text
                    }
                }
                show(R.id.tv_director, R.id.ll_director, info.director)
                show(R.id.tv_duration, R.id.ll_duration, info.duration)
                show(R.id.tv_release_date, R.id.ll_release_date, info.releaseDate)
                show(R.id.tv_genre, R.id.ll_genre, info.genre)
                show(R.id.tv_cast, R.id.ll_cast, info.cast)
                // The description stands in when plot is empty; when both are empty, the
                // description block keeps its layout visibility.
                val plot = if (info.plot.isNullOrEmpty()) info.description else info.plot
                if (!plot.isNullOrEmpty()) {
                    activity.findViewById<TextView?>(R.id.tvMovieDescription)?.text = plot
                    activity.findViewById<LinearLayout?>(R.id.ll_description)?.visibility = View.VISIBLE
                }
                info.rating?.let {
                    // Commas become points so that "7,5" parses; the value is then halved, so 7.5
                    // gives 3.75.
                    activity.findViewById<RatingBar?>(R.id.ratingBar)?.rating =
                        SessionUtils.parseRating(it.replace(",", ".")) / 2
                }
                // Only a non-empty trailer overwrites the model's, so a trailer already on the
                // stream model is kept.
                if (!info.youtubeTrailer.isNullOrEmpty()) activity.streamModel?.trailerUrl = info.youtubeTrailer
                // Checks the model after that update, so a trailer from either source shows the
                // button.
                activity.findViewById<Button?>(R.id.btnTrailer)?.visibility =
                    if (activity.streamModel?.trailerUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
                // Copied into a new list, and a null backdropPath gives an empty one.
                activity.backdrops = ArrayList(info.backdropPath.orEmpty())
                // With no backdrops, the stream icon is used as the backdrop.
                if (activity.backdrops.isNotEmpty()) activity.loadRandomBackdrop()
                else activity.loadBackdrop(activity.streamModel?.streamIcon)
                activity.findViewById<View?>(R.id.ll_inner_detail)?.visibility = View.VISIBLE
                activity.setProgressVisible(false)
            }
        }
    }
}

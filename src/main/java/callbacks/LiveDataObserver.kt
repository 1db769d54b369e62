/*
 * An observer typed Observer<Any?> whose case picks the screen. Case 3 casts host to
 * ShowSeriesDetailActivity and reads the value as VodInfoModel. Any other value, or a model
 * without info, is ignored. A detail is written only when the list model lacks it and the fetched
 * info has it, so a value already shown is never replaced.
 */
package callbacks

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velbevel.devplayer.activities.ShowSeriesDetailActivity
import com.velbevel.swordsiptv.R
import models.VodInfoModel

/** LiveData observer of a screen; [case] 3: series detail completes what the list model left empty. */
class LiveDataObserver(private val host: Any, private val case: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (case) {
            3 -> {
                val activity = host as ShowSeriesDetailActivity
                val info = (value as? VodInfoModel)?.info ?: return
                val model = activity.streamModel
                // fill leaves the view alone when the model already had a value or when info has
                // none. For example, known "" and text "Drama" sets the text and makes the row
                // visible.
                fun fill(textId: Int, rowId: Int, known: String?, text: String?) {
                    if (known.isNullOrEmpty() && !text.isNullOrEmpty()) {
                        activity.findViewById<TextView?>(textId)?.text = text
                        activity.findViewById<View?>(rowId)?.visibility = View.VISIBLE
                    }
                }
                fill(R.id.tv_director, R.id.ll_director, model?.director, info.director)
                fill(R.id.tv_duration, R.id.ll_duration, model?.duration, info.duration)
                fill(R.id.tv_release_date, R.id.ll_release_date, model?.releaseDate, info.releaseDate)
                fill(R.id.tv_genre, R.id.ll_genre, model?.genre, info.genre)
                fill(R.id.tv_cast, R.id.ll_cast, model?.cast, info.cast)
                fill(R.id.tvMovieDescription, R.id.ll_description, model?.plot, info.plot)
                // The trailer URL is also written back into the model, and TrailerClickListener
                // reads it from there. With no model, nothing changes.
                if (model != null && model.trailerUrl.isNullOrEmpty() && !info.youtubeTrailer.isNullOrEmpty()) {
                    model.trailerUrl = info.youtubeTrailer
                    activity.findViewById<Button?>(R.id.btnTrailer)?.visibility = View.VISIBLE
                }
            }
        }
    }
}

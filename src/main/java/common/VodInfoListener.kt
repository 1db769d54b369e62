/*
 * Routes the outcome of a movie info request to the detail screen.
 */
package common

import android.view.View
import android.widget.TextView
import com.velbevel.devplayer.activities.ShowMovieDetailActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R
import models.VodInfoModel

/** Result of the movie info call: the info goes to the screen's view model, an error shows the error state. */
class VodInfoListener(private val activity: ShowMovieDetailActivity) {

    fun onSuccess(model: StreamDataModel, info: VodInfoModel) {
        // An answer for a stream other than the one now shown is dropped, so a late reply cannot
        // overwrite the current movie's info.
        if (model.streamId == activity.streamModel?.streamId) {
            activity.viewModel?.setMovieInfo(info)
        }
    }

    fun onError(type: String) {
        // The error path hides the progress itself, and the type is formatted into the
        // no_info_found text.
        activity.setProgressVisible(false)
        activity.findViewById<TextView?>(R.id.tvError)?.apply {
            text = activity.getString(R.string.no_info_found, type)
            visibility = View.VISIBLE
        }
    }
}

/*
 * Deletes one saved stream entry from the list named by type through PlaylistRemover, then calls
 * ActionCallback.onDeleted.
 */
package app.auth

import android.content.Context
import callback.ActionCallback
import com.velbevel.devplayer.models.StreamDataModel
import storage.PlaylistRemover
import task.ExecutableTask

class DeleteStreamTask(
    private val type: String,
    private val context: Context,
    private val model: StreamDataModel,
    private val callback: ActionCallback
) : ExecutableTask {
    override fun execute() {
        // Series-type lists are keyed by seriesId and every other type by streamId; onDeleted runs
        // after either removal.
        if (type == "series" || type == "recent_watch_series") {
            PlaylistRemover(context).remove(model.seriesId, type)
        } else {
            PlaylistRemover(context).remove(model.streamId, type)
        }
        callback.onDeleted()
    }
}

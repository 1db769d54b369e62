/*
 * ConfirmCallback for deleting an episode from recent_watch_series. onConfirm removes it by
 * episode id, and only when at least one row was removed does it show a toast and call the
 * callback with 1. Cancelling does nothing.
 */
package app.auth

import android.content.Context
import app.interfaces.ConfirmCallback
import callback.ItemActionCallback
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.swordsiptv.R
import storage.PlaylistRemover

/** Confirmed delete of an episode from the recently watched series: removes it, then tells [callback] (action 1). */
class CastInfoDialogAction(
    private val context: Context,
    private val episode: EpisodeSeasonModel,
    private val callback: ItemActionCallback?
) : ConfirmCallback {

    override fun onConfirm() {
        // A count of zero, e.g. for an id no longer stored, ends with no toast and no callback.
        if (PlaylistRemover(context).remove(episode.id, "recent_watch_series") > 0) {
            ToastUtils.makeText(context, context.getString(R.string.delete_successfully), 2000, 1).show()
            callback?.onAction(1)
        }
    }

    override fun onCancel() {}
}

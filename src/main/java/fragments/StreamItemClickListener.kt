/*
 * Routes row clicks of StreamListFragment and StreamSearchFragment to openStream and to the
 * options menu, taking the list context from the fragment.
 */
package fragments

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import app.auth.showStreamOptionsMenu
import callback.ActionCallback
import com.velbevel.devplayer.models.StreamDataModel

/**
 * Clicks on the rows of a stream fragment: a click opens the stream, a long click shows its
 * options menu, whose results go back to the fragment.
 */
class StreamItemClickListener(private val fragment: Fragment, private val context: Context) {

    /**
     * The chosen category of a StreamListFragment. Any other fragment, such as the search, counts
     * as the all-streams list.
     */
    private val categoryId: String
        get() = (fragment as? StreamListFragment)?.categoryId ?: ALL_CATEGORY

    /**
     * Recording the stream lets the list fragment scroll back to it. A null type is treated as
     * live.
     */
    fun onItemClick(view: View, model: StreamDataModel, type: String?) {
        (fragment as? StreamListFragment)?.currentStream = model
        openStream(context, view, model, type ?: "live", categoryId)
    }

    fun onItemLongClick(view: View, model: StreamDataModel, type: String?) {
        // Recording the model lets the fragment's later menu callbacks, such as onAddToPlaylist,
        // act on this stream.
        when (fragment) {
            is StreamListFragment -> fragment.menuModel = model
            is StreamSearchFragment -> fragment.menuModel = model
        }
        // The fragment must implement ActionCallback. Both fragments handled here do, and any
        // other would fail the cast.
        showStreamOptionsMenu(context, view, model, menuType(context, type ?: "live", categoryId), fragment as ActionCallback)
    }
}

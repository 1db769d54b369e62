/*
 * Searches all streams of one type by name. The full list is loaded once through
 * StreamDataFragment, and each arrival calls showStreams, which reruns the filter with the text
 * now typed. Typing schedules the same filter through a debounced BackgroundTaskRunnable.
 * filterStreams filters the kept streamList in memory, while reload goes back to the store, and
 * the new list comes round again through showStreams.
 */
package fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import adapters.StreamListAdapter
import app.auth.DialogUtils
import app.callbacks.BackgroundTaskRunnable
import callback.ActionCallback
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R
import ui.VerticalLayoutAnimation

/**
 * Searches every stream of one type by name (argument "type").
 */
class StreamSearchFragment : StreamDataFragment(), ActionCallback {
    @JvmField
    var streamType: String? = null

    /** The stream whose options menu was opened last. */
    var menuModel: StreamDataModel? = null

    /**
     * Bound to the main looper, so the delayed search runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_stream_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        streamType = arguments?.getString("type") ?: "live"
        view.findViewById<EditText>(R.id.et_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Only the last keystroke within 300 ms runs the search.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(BackgroundTaskRunnable(this@StreamSearchFragment, s.toString(), 2), 300)
            }
        })
        // ALL_CATEGORY reads every stream of the type, which is the set the search runs over.
        load(streamType!!, ALL_CATEGORY)
    }

    override fun showStreams() {
        // On the first arrival the field is empty, so every stream is listed.
        BackgroundTaskRunnable(this, (findCachedView(R.id.et_name) as? EditText)?.text?.toString().orEmpty(), 2).run()
    }

    /**
     * Shows the streams whose name holds the query, one per row (asList) or in a grid.
     * reload reads the streams from the store again first.
     */
    fun filterStreams(query: String, asList: Boolean, reload: Boolean) {
        // The early return skips filtering. The reloaded list arrives through streams, and
        // showStreams filters it with the current text, so the query and asList given here are not
        // used.
        if (reload) {
            load(streamType!!, ALL_CATEGORY)
            return
        }
        val context = context ?: return
        val recyclerView = findCachedView(R.id.recyclerView) as? RecyclerView ?: return
        // Matching is case-insensitive on the trimmed query, and a blank query matches every
        // stream. A null streamList gives no rows.
        val found = ArrayList((streamList ?: ArrayList()).filter { it.name.orEmpty().contains(query.trim(), ignoreCase = true) })
        // Setting message shows the error toast through MessageFragment's observer; a blank query
        // never triggers it.
        if (found.isEmpty() && query.isNotBlank()) message.value = R.string.no_streams_found
        // Three columns for the grid, one for the list.
        VerticalLayoutAnimation.setupRecyclerView(if (asList) 1 else 3, false, recyclerView)
        // StreamItemClickListener treats this fragment as the all-streams list.
        recyclerView.adapter = StreamListAdapter(context, found, null, streamType, true, StreamItemClickListener(this, context))
    }

    override fun onAddToPlaylist() {
        // No change listener is passed, so the search does not reload after a playlist change.
        menuModel?.let { DialogUtils.showPlaylistDialog(requireContext(), it, null) }
    }

    // The search lists every stream of the type, which favourites and playlists leave as they are.
    override fun onFavouriteChanged(state: Boolean) = Unit

    override fun onPlaylistChanged() = Unit

    override fun onDeleted() {
        // A deletion rereads every stream and keeps the typed text.
        filterStreams("", true, true)
    }
}

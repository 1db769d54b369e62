/*
 * Loads one category's streams from the store through loadStreams and shows them in an
 * ItemFilterAdapter, narrowed by the search text. Typing is debounced: each change drops the
 * pending runnable and posts a new one 300 ms later, so only the last text is filtered. The
 * adapter is built once and reused for filtering. Changes from the options menu set it to null,
 * which makes the next filterStreams call read the list again and rebuild it.
 */
package com.velbevel.devplayer.activities

import adapters.ItemFilterAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.DialogUtils
import app.auth.showStreamOptionsMenu
import app.callbacks.BackgroundTaskRunnable
import app.callbacks.BaseActivity
import app.callbacks.SwitchRunnable
import callback.ActionCallback
import callbacks.PlaylistChangeListener
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R
import fragments.ALL_CATEGORY
import fragments.FAVOURITE_CATEGORY
import fragments.loadStreams
import fragments.menuType
import fragments.openStream
import ui.VerticalLayoutAnimation

/**
 * The streams of one list (extras "type", "category_id", "category_name") with a search box.
 * Typing runs SwitchRunnable case 0, which calls filterStreams.
 */
class StreamActivity : BaseActivity(), ActionCallback, PlaylistChangeListener {
    @JvmField
    var streamType: String? = null

    @JvmField
    var streamList: ArrayList<StreamDataModel>? = null

    @JvmField
    var filterAdapter: ItemFilterAdapter? = null

    /**
     * Stays ALL_CATEGORY when no category extra is given. It also decides, in onFavouriteChanged,
     * whether a favourite change needs a reload.
     */
    private var categoryId: String = ALL_CATEGORY

    /** The stream whose options menu was opened last. */
    private var menuModel: StreamDataModel? = null

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stream)
        streamType = intent.getStringExtra("type") ?: "live"
        categoryId = intent.getStringExtra("category_id") ?: ALL_CATEGORY
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("category_name") ?: ""
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Cancels any filter still waiting, so a burst of keystrokes runs one filter 300
                // ms after the last one.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(SwitchRunnable(this@StreamActivity, s.toString(), 0), 300)
            }
        })
        // The first load runs with an empty query, as a posted message after onCreate has
        // returned.
        handler.post(SwitchRunnable(this, "", 0))
    }

    /**
     * Shows the streams whose name holds the query, one per row (asList) or in a grid. reload
     * (or a first call) reads the list from the store and builds the adapter; the filtering
     * itself is BackgroundTaskRunnable case 1.
     */
    fun filterStreams(query: String, asList: Boolean, reload: Boolean) {
        if (reload || filterAdapter == null) {
            // streamType is set in onCreate before anything is posted, so it is not null here.
            val type = streamType!!
            val list = loadStreams(this, type, categoryId)
            streamList = list
            findViewById<View>(R.id.tv_empty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            filterAdapter = ItemFilterAdapter(this, list, { view, model -> openStream(this, view, model, type, categoryId) }) { view, model ->
                menuModel = model
                showStreamOptionsMenu(this, view, model, menuType(this, type, categoryId), this)
            }
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            // One column for a list, three for a grid.
            VerticalLayoutAnimation.setupRecyclerView(if (asList) 1 else 3, false, recyclerView)
            recyclerView.adapter = filterAdapter
        }
        // This runs on every call, so a reused adapter is filtered again without reading the
        // store.
        runOnUiThread(BackgroundTaskRunnable(this, query, 1))
    }

    /** Reads the list again and shows it filtered by the current search text. */
    private fun reloadList() {
        // Dropping the adapter forces the rebuild path in filterStreams. The current search text
        // is kept and applied again.
        filterAdapter = null
        handler.post(SwitchRunnable(this, findViewById<EditText>(R.id.et_search).text.toString(), 0))
    }

    override fun onAddToPlaylist() {
        menuModel?.let { DialogUtils.showPlaylistDialog(this, it, this) }
    }

    override fun onFavouriteChanged(state: Boolean) {
        // Outside the favourites list, a favourite change doesn't alter which rows belong here, so
        // no reload is done.
        if (categoryId == FAVOURITE_CATEGORY) reloadList()
    }

    override fun onPlaylistChanged() {
        reloadList()
    }

    override fun onDeleted() {
        reloadList()
    }
}

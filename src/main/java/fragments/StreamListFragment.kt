/*
 * Shows one stream list of a type and lets the user switch lists or search. reload reads the
 * chosen list off the main thread and posts it to the private streams LiveData, whose observer
 * fills the list. The category field decides which list, with null meaning all. The menu callbacks
 * reload when the shown list may have changed. Fields survive while the fragment sits on the back
 * stack, so returning from search rebuilds the view and reloads the same category.
 */
package fragments

import adapters.StreamListAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.adapters.CategoryAdapter
import app.auth.DialogHelper
import app.auth.DialogUtils
import app.auth.SessionUtils
import app.callbacks.ResultObserver
import app.prefs.SortPrefs
import callback.ActionCallback
import callbacks.PlaylistChangeListener
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R

/**
 * The streams of one type (argument "type"), one list at a time: the category button picks the
 * list, the search button opens StreamSearchFragment. The list arrives through ResultObserver
 * case 3.
 */
class StreamListFragment : MessageFragment(), ActionCallback, PlaylistChangeListener {
    @JvmField
    var streamList: ArrayList<StreamDataModel> = ArrayList()

    @JvmField
    var adapter: StreamListAdapter? = null

    /** The stream last opened here; the list is scrolled to it. */
    @JvmField
    var currentStream: StreamDataModel? = StreamDataModel()

    @JvmField
    var streamType: String? = null

    /**
     * Null until a list is chosen in the dialog. Null reads as ALL_CATEGORY.
     */
    var category: CategoryModel? = null

    /** The stream whose options menu was opened last. */
    var menuModel: StreamDataModel? = null

    /**
     * Private, so only reload feeds it. ResultObserver case 3 receives each list.
     */
    private val streams = MutableLiveData<ArrayList<StreamDataModel>>()

    val categoryId: String
        get() = category?.categoryId ?: ALL_CATEGORY

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_stream_list, container, false)

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before anything reads it, since chooseCategory and reload use it with !!.
        streamType = arguments?.getString("type") ?: "live"
        streams.observe(viewLifecycleOwner, ResultObserver(this, 3) as Observer<ArrayList<StreamDataModel>>)
        view.findViewById<TextView>(R.id.tv_category).setOnClickListener { chooseCategory() }
        view.findViewById<View>(R.id.iv_search).setOnClickListener {
            val search = StreamSearchFragment()
            // A catch-up list searches the live streams, because the search lists every stream of
            // the type it is given.
            search.arguments = Bundle().apply { putString("type", if (streamType == "catchup") "live" else streamType) }
            // Added to the back stack, so back returns here. This fragment's view is then rebuilt
            // and onViewCreated reloads the kept category.
            parentFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, search)
                .addToBackStack(null)
                .commit()
        }
        reload()
    }

    private fun chooseCategory() {
        val activity = activity ?: return
        // Categories are read again each time the dialog opens, so new playlists or a changed sort
        // order appear. The current choice is passed to the dialog.
        val categories = loadCategories(activity, streamType!!, SortPrefs.getSortValue(SessionUtils.getSortKey(streamType)))
        DialogHelper.showCategoryDialog(activity, categories, category, object : CategoryAdapter.CategoryClickListener {
            override fun onCategoryClick(model: CategoryModel) {
                // The pick is stored before reloading, so both the header and the read use it.
                category = model
                reload()
            }
        })
    }

    /** Reads the chosen list from the store on a worker thread. */
    fun reload() {
        // Both views are looked up through the fragment's view and are skipped when the view is
        // gone.
        findCachedView(R.id.include_progress_bar)?.visibility = View.VISIBLE
        (findCachedView(R.id.tv_category) as? TextView)?.text = category?.categoryName ?: getString(R.string.all)
        val context = requireContext().applicationContext
        // Type and id are copied before the thread starts, so a category picked while a read runs
        // does not change that read.
        val type = streamType!!
        val id = categoryId
        Thread { streams.postValue(loadStreams(context, type, id)) }.start()
    }

    override fun onAddToPlaylist() {
        // Passing this makes the dialog report back through onPlaylistChanged.
        menuModel?.let { DialogUtils.showPlaylistDialog(requireContext(), it, this) }
    }

    override fun onFavouriteChanged(state: Boolean) {
        // Posted, so the menu has dropped the cached favourites before they are read again.
        if (categoryId == FAVOURITE_CATEGORY) view?.post { reload() }
    }

    /**
     * Any playlist change reloads, since the shown list may be that playlist.
     */
    override fun onPlaylistChanged() {
        reload()
    }

    /**
     * A deletion from the options menu, for instance from the recently watched list, reloads the
     * shown list.
     */
    override fun onDeleted() {
        reload()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}

/*
 * Shows one type's categories from loadCategories and opens StreamActivity for the chosen one.
 * Each refresh builds a new adapter from a fresh read and keeps the read list in items, the
 * unfiltered list a name filter can work from.
 */
package fragments

import adapters.ItemAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.auth.SessionUtils
import app.prefs.SortPrefs
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.swordsiptv.R
import ui.VerticalLayoutAnimation

/**
 * The categories of one type (argument "type") in the stored sort order; choosing one opens its
 * streams. MultiTaskRunnable case 1 filters them by name.
 */
class SearchableListFragment : Fragment() {
    var adapter: ItemAdapter? = null
    var items: List<CategoryModel>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_searchable_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresh()
    }

    /** Reads the categories again, e.g. after the sort order changed. */
    fun refresh() {
        // Does nothing before the fragment is attached or its view exists. onViewCreated is the
        // first point where both hold.
        val context = context ?: return
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView) ?: return
        // With no "type" argument, the live categories are shown.
        val type = arguments?.getString("type") ?: "live"
        // The read and the sort run on the calling thread, here the main one.
        val list = loadCategories(context, type, SortPrefs.getSortValue(SessionUtils.getSortKey(type)))
        items = list
        // The lambda captures this read's type, so a click opens the streams of the list that was
        // shown.
        adapter = ItemAdapter(context, list) { category ->
            startActivity(
                Intent(context, StreamActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("category_id", category.categoryId)
                    .putExtra("category_name", category.categoryName)
            )
        }
        // 1 is the one-per-row layout, the same value StreamSearchFragment uses for its list view.
        VerticalLayoutAnimation.setupRecyclerView(1, false, recyclerView)
        recyclerView.adapter = adapter
    }
}

/*
 * Shows categories as tappable name rows and narrows them by a case-insensitive substring of the
 * category name. The full list in items never changes. shown is the list that is actually bound:
 * ItemFilter replaces it and then calls notifyDataSetChanged, so getItemCount and onBindViewHolder
 * always read the same list. A tap hands the bound CategoryModel to onClick.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.swordsiptv.R

/**
 * Category rows of the category screen; ItemFilter narrows them to the names holding the query.
 */
class ItemAdapter(
    private val context: Context,
    private val items: List<CategoryModel>,
    private val onClick: (CategoryModel) -> Unit
) : RecyclerView.Adapter<ItemAdapter.Holder>() {

    /**
     * Starts as the full list and only publishResults reassigns it, so every category shows until
     * a filter runs.
     */
    private var shown: List<CategoryModel> = items

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
    }

    class ItemFilter(private val adapter: ItemAdapter) : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null query, or one that is blank after trimming, counts as empty and brings back
            // every item; e.g. " news " matches a category named World News.
            val query = constraint?.toString()?.trim().orEmpty()
            val found = if (query.isEmpty()) adapter.items
            else adapter.items.filter { it.categoryName.orEmpty().contains(query, ignoreCase = true) }
            return FilterResults().apply {
                values = found
                count = found.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // When the results carry no list, the full list is restored instead of the previous
            // filtered one being kept.
            adapter.shown = results?.values as? List<CategoryModel> ?: adapter.items
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false))

    override fun getItemCount(): Int = shown.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = shown[position]
        holder.name.text = model.categoryName
        // The listener captures the model of this bind, so a recycled holder reports its newest
        // row.
        holder.itemView.setOnClickListener { onClick(model) }
    }
}

/*
 * Lists the streams of one category with icon and name, and narrows them by a case-insensitive
 * match on the stream name. items is the fixed full list and shown is the bound one. The inner
 * ItemFilter reads items, writes shown and then refreshes the whole list. Rows are drawn by
 * StreamListAdapter.bindStream with icons always on, and taps and long taps pass the clicked view
 * and the model to the two callbacks.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R

/**
 * Stream rows of one category; ItemFilter narrows them to the names holding the query.
 */
class ItemFilterAdapter(
    private val context: Context,
    private val items: List<StreamDataModel>,
    private val onClick: (View, StreamDataModel) -> Unit,
    private val onLongClick: (View, StreamDataModel) -> Unit
) : RecyclerView.Adapter<ItemFilterAdapter.Holder>() {

    private var shown: List<StreamDataModel> = items

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_icon)
        val name: TextView = view.findViewById(R.id.tv_name)
    }

    /**
     * Inner, so it reads items and writes shown directly without being handed the adapter.
     */
    inner class ItemFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // After trimming, an empty query shows every stream, and a null stream name never
            // matches a non-empty query.
            val query = constraint?.toString()?.trim().orEmpty()
            val found = if (query.isEmpty()) items
            else items.filter { it.name.orEmpty().contains(query, ignoreCase = true) }
            return FilterResults().apply {
                values = found
                count = found.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // A missing or non-list result restores the full list.
            shown = results?.values as? List<StreamDataModel> ?: items
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_stream, parent, false))

    override fun getItemCount(): Int = shown.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = shown[position]
        // Passing true makes bindStream load each logo when its URL is set, and show the no_poster
        // placeholder otherwise.
        StreamListAdapter.bindStream(context, holder.icon, holder.name, model, true)
        holder.itemView.setOnClickListener { onClick(it, model) }
        holder.itemView.setOnLongClickListener {
            onLongClick(it, model)
            // Returning true consumes the long press, so no normal click follows it.
            true
        }
    }
}

/*
 * Shows playlists as name rows in the item_category layout and reports the tapped one through
 * OnCategoryClickListener. The list is bound as given, with no filtering or selection state, so
 * the caller must notify the adapter after changing the list.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.swordsiptv.R

/**
 * The user's playlists in the add-to-playlist dialog; a tap picks one.
 */
class PlaylistAdapter(
    private val context: Context,
    private val list: ArrayList<CategoryModel>,
    private val listener: OnCategoryClickListener
) : RecyclerView.Adapter<PlaylistAdapter.Holder>() {

    /**
     * Implemented by the hosting dialog to receive the chosen playlist.
     */
    interface OnCategoryClickListener {
        fun onCategoryClick(category: CategoryModel)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = list[position]
        holder.name.text = category.categoryName
        // Captures this row's model, so a recycled holder reports the playlist it currently shows.
        holder.itemView.setOnClickListener { listener.onCategoryClick(category) }
    }
}

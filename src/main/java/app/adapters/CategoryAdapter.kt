/*
 * Lists categories with the selected one highlighted, and on creation scrolls the given
 * RecyclerView to it. The selection is matched by categoryId for both the scroll and the colour.
 * Taps go to CategoryClickListener, and the adapter never changes the selected model.
 */
package app.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.swordsiptv.R

/**
 * The category picker's rows. The selected category is drawn in selectedColor (the accent colour
 * when null) and the list starts scrolled to it.
 */
class CategoryAdapter(
    private val list: ArrayList<CategoryModel>,
    private val activity: Activity,
    private val selected: CategoryModel?,
    recyclerView: RecyclerView?,
    private val selectedColor: Int?,
    private val listener: CategoryClickListener
) : RecyclerView.Adapter<CategoryAdapter.Holder>() {

    interface CategoryClickListener {
        fun onCategoryClick(model: CategoryModel)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
    }

    init {
        // The first category whose id equals the selected id wins; with selected null, the
        // comparison is against null.
        val index = list.indexOfFirst { it.categoryId == selected?.categoryId }
        // An unmatched selection (-1) or a null recyclerView leaves the scroll position unchanged.
        if (index >= 0) recyclerView?.scrollToPosition(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_category, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = list[position]
        holder.name.text = model.categoryName
        val isSelected = model.categoryId == selected?.categoryId
        // selectedColor is a resolved colour int, not a resource id, and null falls back to
        // colorAccent; other rows are reset to white because holders are recycled.
        holder.name.setTextColor(
            if (isSelected) selectedColor ?: ContextCompat.getColor(activity, R.color.colorAccent)
            else ContextCompat.getColor(activity, R.color.colorWhite)
        )
        holder.itemView.setOnClickListener { listener.onCategoryClick(model) }
    }
}

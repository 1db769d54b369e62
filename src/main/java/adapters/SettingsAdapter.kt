/*
 * Binds setting tiles from SettingItem. The icon and description are shown, but a click hands the
 * title to SettingsListener.onItemSelected, so the listener must dispatch on titles, not on
 * positions or descriptions.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.ViewFocusListener
import com.velbevel.swordsiptv.R
import interfaces.SettingsListener
import models.SettingItem

/** Settings grid: each tile shows its icon and description; a click reports the tile's title. */
class SettingsAdapter(
    private val context: Context,
    private val items: ArrayList<SettingItem>,
    private val listener: SettingsListener
) : RecyclerView.Adapter<SettingsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both views are nullable, so a tile layout that lacks either id still binds and the
         * missing part is skipped.
         */
        val icon: ImageView? = view.findViewById(R.id.iv_icon)
        val name: TextView? = view.findViewById(R.id.tv_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.icon?.setImageDrawable(item.icon)
        holder.name?.text = item.description
        // Every bind installs a new focus listener that scales the tile by 1.05 while it has
        // focus, for remote navigation.
        holder.itemView.onFocusChangeListener = ViewFocusListener(holder.itemView, 1.05f)
        // A null title is reported as an empty string.
        holder.itemView.setOnClickListener { listener.onItemSelected(item.title ?: "") }
    }

    override fun getItemCount(): Int = items.size
}

/*
 * Lists season numbers formatted through the season_number string and marks the one equal to
 * selectedSeason. A click reports the season and whether it differs from the season shown, so the
 * listener can skip reloading when the same season is picked again.
 */
package app.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.interfaces.SeasonClickListener
import com.velbevel.swordsiptv.R

/** Season numbers of a series; the shown one is marked, a click picks one. */
class SeasonAdapter(
    private val seasons: ArrayList<Int>,
    private val selectedSeason: Int?,
    private val activity: Activity,
    private val listener: SeasonClickListener
) : RecyclerView.Adapter<SeasonAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_text_row, parent, false))

    override fun getItemCount() = seasons.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val season = seasons[position]
        holder.name.text = activity.getString(R.string.season_number, season)
        // Set on every bind so recycled rows lose the mark; a null selectedSeason marks no row.
        holder.itemView.isSelected = season == selectedSeason
        holder.itemView.setOnClickListener { listener.onSeasonClick(season, season != selectedSeason) }
        // Focus moves to the selected season's row whenever it is bound, for remote navigation.
        if (season == selectedSeason) holder.itemView.requestFocus()
    }
}

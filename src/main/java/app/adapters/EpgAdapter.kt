/*
 * Lists EPG programmes with a time range, a title and an optional description. Both preferences
 * are read once when the adapter is built, so a changed setting needs a new adapter. In catch-up
 * mode the context must be a CatchUpActivity, whose playProgramme and showProgrammeMenu handle the
 * clicks.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.AppPreferences
import com.velbevel.devplayer.activities.CatchUpActivity
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.swordsiptv.R
import utils.DateUtils

/**
 * Programmes with their local start and end time, moved by the EPG time shift setting. In the
 * catch-up screen ([catchUp]) a click plays a programme and a long click opens its menu; elsewhere
 * the "hideEpg" setting hides the list.
 */
class EpgAdapter(
    private val context: Context,
    private val list: List<EpgListing>,
    private val catchUp: Boolean
) : RecyclerView.Adapter<EpgAdapter.Holder>() {

    /**
     * The shift is passed to DateUtils.toLocalTime for both start and end; it is 0 when the
     * preference store is missing.
     */
    private val shift = AppPreferences.prefs?.getInt("epg_time_shift", 0) ?: 0
    /**
     * Catch-up lists are never hidden. Elsewhere hideEpg makes getItemCount report zero, so no row
     * is bound.
     */
    private val hidden = !catchUp && (AppPreferences.prefs?.getBoolean("hideEpg", false) ?: false)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.tv_time)
        val title: TextView = view.findViewById(R.id.tv_title)
        val description: TextView = view.findViewById(R.id.tv_description)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_epg, parent, false))

    override fun getItemCount() = if (hidden) 0 else list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        // Start and end use the same shift, so every programme keeps its length.
        holder.time.text = DateUtils.toLocalTime(item.start, shift) + " - " + DateUtils.toLocalTime(item.end, shift)
        holder.title.text = item.title
        holder.description.text = item.description
        // Visibility is reset on every bind because a recycled holder may have hidden the
        // description.
        holder.description.visibility = if (item.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (catchUp) {
            // This cast throws on bind if a catch-up adapter is given any other context.
            val activity = context as CatchUpActivity
            holder.itemView.setOnClickListener { activity.playProgramme(item) }
            holder.itemView.setOnLongClickListener { activity.showProgrammeMenu(it, item); true }
        }
    }
}

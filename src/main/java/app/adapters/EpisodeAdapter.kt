/*
 * Lists the episodes of one season for SeriesEpisodeActivity, which supplies the series model, its
 * type and the cover URL used by the menus. A row tap looks up the Cast session each time, so
 * connecting or disconnecting needs no rebind.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.auth.EpisodeCastMenuListener
import app.auth.StreamLauncher
import app.auth.showEpisodeMenu
import com.google.android.gms.cast.framework.CastContext
import com.velbevel.devplayer.activities.SeriesEpisodeActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.swordsiptv.R

/** Episodes of the chosen season: a click plays one (or, cast connected, offers play / cast), its menu button opens the episode menu. */
class EpisodeAdapter(
    private val activity: SeriesEpisodeActivity,
    private val episodes: ArrayList<EpisodeSeasonModel>
) : RecyclerView.Adapter<EpisodeAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvName)
        val menu: ImageView = view.findViewById(R.id.ivMenu)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_episode, parent, false))

    override fun getItemCount() = episodes.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val episode = episodes[position]
        holder.name.text = episode.title
        holder.itemView.setOnClickListener {
            // runCatching turns a failing CastContext lookup into null, so the tap falls back to
            // local playback.
            val session = runCatching { CastContext.getSharedInstance(activity).sessionManager.currentCastSession }.getOrNull()
            // When connected, a play/cast popup is anchored on the tapped row and its listener
            // gets the whole episode list, the session and the cover URL. Otherwise the episode
            // plays at once with the list and the series model.
            if (session?.isConnected == true) PopupMenu(activity, it).apply {
                inflate(R.menu.menu_play_cast)
                setOnMenuItemClickListener(EpisodeCastMenuListener(activity, episode, episodes, session, activity.streamModel?.coverUrl))
            }.show()
            else StreamLauncher.playSeries(activity, episode, episodes, activity.streamModel)
        }
        holder.menu.setOnClickListener {
            // The popup is anchored on the menu button itself, and the activity is passed both as
            // context and as the final argument.
            showEpisodeMenu(activity, it, episode, activity.streamModel?.coverUrl, activity.type, activity)
        }
    }
}

/*
 * Adapts a fixed list of ApplicationInfo to RecyclerView rows of icon and label. Label and icon
 * are read from the PackageManager on every bind rather than stored. A tap on a row hands its
 * package and class name to the callback, which decides whether to add the player.
 */
package data

import android.content.Context
import android.content.pm.ApplicationInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.swordsiptv.R
import player.PlayerUtils

/** The installed apps that play video; a tap asks to add one as an external player. */
class ExternalPlayerStore(
    private val context: Context,
    private val apps: List<ApplicationInfo>,
    private val callback: PlayerUtils.PlayerResultCallback
) : RecyclerView.Adapter<ExternalPlayerStore.Holder>() {

    /**
     * Looks the two views up once per row view, so rebinding only sets their content.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_app_icon)
        val name: TextView = view.findViewById(R.id.tv_app_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_external_player, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val app = apps[position]
        val pm = context.packageManager
        holder.name.text = pm.getApplicationLabel(app)
        holder.icon.setImageDrawable(pm.getApplicationIcon(app))
        // The listener is replaced on each bind, so a recycled row reports the app at its current
        // position. className is ApplicationInfo.className as it stands.
        holder.itemView.setOnClickListener { callback.confirmAddPlayer(app.packageName, app.className) }
    }

    override fun getItemCount() = apps.size
}

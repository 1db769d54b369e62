/*
 * Shows saved VPN profiles by display name and starts ConnectVpnActivity for the tapped one,
 * passing the whole VpnModel as an intent extra.
 */
package adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.vpn.activties.ConnectVpnActivity
import com.velbevel.devplayer.vpn.models.VpnModel
import com.velbevel.swordsiptv.R

/** The saved VPN profiles by name; a tap opens ConnectVpnActivity with the profile. */
class VpnListAdapter(private val context: Context, private val list: ArrayList<VpnModel>) :
    RecyclerView.Adapter<VpnListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_vpn_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vpn_profile, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = list[position]
        // A null or empty profileName falls back to fileName; e.g. a profile with name "" and file
        // home shows home.
        holder.name.text = model.profileName?.takeIf { it.isNotEmpty() } ?: model.fileName
        holder.itemView.setOnClickListener {
            // The receiving activity must read the profile under the extra key model.
            context.startActivity(Intent(context, ConnectVpnActivity::class.java).putExtra("model", model))
        }
    }

    override fun getItemCount(): Int = list.size
}

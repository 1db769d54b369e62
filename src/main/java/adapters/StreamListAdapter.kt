/*
 * Lists streams, highlights the one now playing, and forwards taps and long taps, together with
 * type, to StreamItemClickListener. The name and logo are drawn by the companion's bindStream so
 * that ItemFilterAdapter draws rows the same way; onBindViewHolder then sets the text colour. The
 * current stream is matched by streamId, so a different object with the same id is highlighted
 * too.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.prefs.AppPreferences
import com.squareup.picasso.Picasso
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R
import fragments.StreamItemClickListener

/**
 * Rows of streams. The current stream is drawn in the accent colour; showIcon loads each logo.
 * A click opens the stream, a long click its options menu.
 */
class StreamListAdapter(
    private val context: Context,
    private val list: ArrayList<StreamDataModel>,
    private val current: StreamDataModel?,
    private val type: String?,
    private val showIcon: Boolean,
    private val listener: StreamItemClickListener
) : RecyclerView.Adapter<StreamListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_icon)
        val name: TextView = view.findViewById(R.id.tv_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_stream, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = list[position]
        bindStream(context, holder.icon, holder.name, model, showIcon)
        // The colour is set on every bind in both directions because recycled holders keep the
        // previous row's colour; with current null every row is white.
        holder.name.setTextColor(
            ContextCompat.getColor(
                context,
                if (current != null && current.streamId == model.streamId) R.color.colorAccent else R.color.colorWhite
            )
        )
        holder.itemView.setOnClickListener { listener.onItemClick(it, model, type) }
        holder.itemView.setOnLongClickListener {
            // Returning true consumes the long press, so the click listener does not also fire.
            listener.onItemLongClick(it, model, type)
            true
        }
    }

    companion object {
        /** Name and (when wanted and known) logo of one stream row; shared by the stream adapters. */
        fun bindStream(context: Context, icon: ImageView, name: TextView, model: StreamDataModel, showIcon: Boolean) {
            name.text = model.name
            // Customization's "hide movie name" leaves movie rows to their posters.
            val hideName = model.streamType == "movie" && AppPreferences.prefs?.getBoolean("isHideMovieName", false) == true
            name.visibility = if (hideName) View.GONE else View.VISIBLE
            val url = model.streamIcon
            // Picasso shows no_poster while the logo loads. With showIcon false or no URL the
            // placeholder is set directly, which also replaces a recycled row's old logo.
            if (showIcon && !url.isNullOrEmpty()) {
                Picasso.get().load(url).placeholder(R.drawable.no_poster).into(icon)
            } else {
                icon.setImageResource(R.drawable.no_poster)
            }
        }
    }
}

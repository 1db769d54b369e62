/*
 * Has two modes chosen in onCreate. Without a stream_id extra, it lists catch-up channels and
 * waits for a tap. With one, it hides that list and loads the channel's archive at once. loadEpg
 * resets the state, fetches the simple data table, base64-decodes titles and descriptions, and
 * passes the body to CatchUpEpgCallback. selectDate filters catchUpList by local start day.
 * playProgramme and showProgrammeMenu both use streamId from the last loadEpg.
 */
package com.velbevel.devplayer.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.EpgAdapter
import app.auth.ApiFactory
import app.auth.ExternalPlayerMenuListener
import app.auth.SessionUtils
import app.auth.StreamLauncher
import app.auth.ToastUtils
import app.auth.addPlayerItems
import app.callbacks.ActionClickListener
import app.callbacks.BaseActivity
import app.callbacks.CatchUpEpgCallback
import app.callbacks.DialogTypeCallback
import app.data.CredentialPrefs
import app.prefs.AppPreferences
import app.ref.CastHolder
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.SingleEPGModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.ExternalVideoPlayerActivity
import com.velbevel.swordsiptv.R
import fragments.ALL_CATEGORY
import fragments.loadStreams
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import storage.ExternalPlayerDatabase
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Catch-up: the channels with an archive (or the one of extra "stream_id"), a channel's archived
 * programmes by date; a programme plays from the timeshift URL, its menu offers other players.
 */
class CatchUpActivity : BaseActivity() {

    /**
     * Archived programmes of the current channel. It is cleared by each loadEpg, and selectDate
     * filters it by day.
     */
    val catchUpList: MutableList<EpgListing> = ArrayList()
    /**
     * Days offered by the date dialog. While it is empty, the date label is hidden.
     */
    val dateList: MutableList<String> = ArrayList()
    /**
     * Channel of the last loadEpg. It stays empty in channel-list mode until a tap, which keeps
     * the no-data text hidden.
     */
    var streamId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catch_up)
        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(ActionClickListener(this, 4))
        findViewById<TextView?>(R.id.tvDate)?.setOnClickListener { showDateDialog() }
        findViewById<RecyclerView?>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this)
        val channels = findViewById<RecyclerView?>(R.id.rvChannels)
        val id = intent.getStringExtra("stream_id")
        // An empty extra counts as absent, so the channel list is shown.
        if (id.isNullOrEmpty()) {
            channels?.layoutManager = LinearLayoutManager(this)
            channels?.adapter = ChannelAdapter(loadStreams(this, "catchup", ALL_CATEGORY))
            // No request runs in this mode, so progress is hidden at once.
            showProgress(false)
        } else {
            channels?.visibility = View.GONE
            loadEpg(id)
        }
    }

    /** Loads the archive table of the channel [id]; CatchUpEpgCallback keeps what can be replayed. */
    fun loadEpg(id: String) {
        // Set before the request, so playback and the menu already refer to this channel while it
        // loads.
        streamId = id
        // Both lists are cleared first, so tapping another channel never mixes two archives.
        catchUpList.clear()
        dateList.clear()
        showProgress(true)
        val callback = CatchUpEpgCallback(this)
        val prefs = CredentialPrefs.prefs
        try {
            // If the service or the call is null, nothing is sent. The elvis branch then hides
            // loading so the spinner does not stay.
            ApiFactory.createService(prefs?.getString("url", "") ?: "")?.getShortEpg(
                prefs?.getString("username", ""), prefs?.getString("password", ""), "get_simple_data_table", id
            )?.enqueue(object : Callback<SingleEPGModel?> {
                override fun onResponse(call: Call<SingleEPGModel?>, response: Response<SingleEPGModel?>) {
                    val body = response.body()
                    // The panel sends title and description base64 encoded.
                    body?.epgListings?.forEach {
                        it.title = decode(it.title)
                        it.description = decode(it.description)
                    }
                    // The body may be null, for example on an error status, and it is passed on
                    // unchanged.
                    callback.onEpgLoaded(body)
                }

                override fun onFailure(call: Call<SingleEPGModel?>, t: Throwable) {
                    callback.hideLoading()
                }
            }) ?: callback.hideLoading()
        } catch (e: Exception) {
            e.printStackTrace()
            callback.hideLoading()
        }
    }

    /**
     * Falls back to the raw text when it is not valid base64, so plain titles still show; null
     * stays null.
     */
    private fun decode(text: String?): String? = try {
        text?.let { String(Base64.decode(it, Base64.DEFAULT), Charsets.UTF_8) }
    } catch (e: IllegalArgumentException) {
        text
    }

    /** Shows the archived programmes that start on [date] (yyyy-MM-dd, local). */
    fun selectDate(date: String) {
        // start is parsed as UTC and formatted in the device zone, so a programme belongs to the
        // local day it starts on. For example, a 23:30 UTC start counts for the next day in UTC+2.
        val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val local = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val programmes = catchUpList.filter {
            // Rows with a missing or unparsable start are dropped rather than failing the whole
            // filter.
            try { local.format(utc.parse(it.start ?: "")!!) == date } catch (e: Exception) { false }
        }
        findViewById<TextView?>(R.id.tvDate)?.text = date
        findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = EpgAdapter(this, programmes, true)
        // Ends the loading state and updates the no-data and date views.
        showProgress(false)
    }

    /** Progress while loading; once done, the empty state when no programme can be replayed. */
    fun showProgress(show: Boolean) {
        findViewById<ProgressBar?>(R.id.progressBar)?.visibility = if (show) View.VISIBLE else View.GONE
        // No-data shows only after loading, once a channel has been chosen and no archived
        // programme is held.
        findViewById<TextView?>(R.id.tvNoData)?.visibility =
            if (!show && streamId.isNotEmpty() && catchUpList.isEmpty()) View.VISIBLE else View.GONE
        // Date label visibility follows dateList, regardless of show.
        findViewById<TextView?>(R.id.tvDate)?.visibility = if (dateList.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Builds a new dialog each time over dateList as it is now. The tapped day and the dialog go
     * to DialogTypeCallback.
     */
    private fun showDateDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_date_list)
        val callback = DialogTypeCallback(this, dialog)
        dialog.findViewById<ListView>(R.id.lvDates).apply {
            adapter = ArrayAdapter(this@CatchUpActivity, android.R.layout.simple_list_item_1, dateList)
            // position indexes dateList directly because the adapter shows that same list.
            setOnItemClickListener { _, _, position, _ -> callback.onItemSelected(dateList[position]) }
        }
        dialog.show()
    }

    /**
     * Playback needs a valid session and the isActive flag. A missing preferences object counts as
     * active.
     */
    private fun canPlay() = SessionUtils.isSessionValid() && (AppPreferences.prefs?.getBoolean("isActive", true) ?: true)

    /** Plays [item] from the archive in the app's player. */
    fun playProgramme(item: EpgListing) {
        val url = StreamLauncher.buildTimeshiftUrl(item, streamId)
        // An empty URL from buildTimeshiftUrl shows an error toast. When canPlay fails, the method
        // returns with no message.
        if (url.isEmpty()) {
            ToastUtils.makeText(this, getString(R.string.play_back_error), 3000, 3).show()
        } else if (canPlay()) {
            startActivity(Intent(this, ExternalVideoPlayerActivity::class.java).putExtra("url", url).putExtra("name", item.title))
        }
    }

    /** The programme menu: the external players, MX, VLC and, when connected, cast. */
    fun showProgrammeMenu(anchor: View, item: EpgListing) {
        val popup = PopupMenu(this, anchor)
        popup.inflate(R.menu.menu_only_vls_mx)
        popup.menu.findItem(R.id.delete)?.isVisible = false
        // getSharedInstance can throw when Cast is unavailable; the cast entry is then hidden.
        val session = try {
            CastContext.getSharedInstance(this).sessionManager.currentCastSession
        } catch (e: Exception) {
            null
        }
        popup.menu.findItem(R.id.play_with_cast)?.isVisible = session?.isConnected == true
        // The players are read once, and the same list goes to the menu items and to the listener.
        val players = ExternalPlayerDatabase(this).players()
        addPlayerItems(popup, players)
        popup.setOnMenuItemClickListener(
            ExternalPlayerMenuListener(players, this, item, streamId, popup, CastHolder<CastSession>(session))
        )
        popup.show()
    }

    /**
     * Lists catch-up channels by name. A tap loads that channel's archive in this activity,
     * replacing the current one.
     */
    private inner class ChannelAdapter(val channels: ArrayList<StreamDataModel>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(this@CatchUpActivity).inflate(R.layout.item_text_row, parent, false)
        ) {}

        override fun getItemCount() = channels.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val channel = channels[position]
            holder.itemView.findViewById<TextView>(R.id.tvName).text = channel.name
            // A channel without a streamId ignores the tap.
            holder.itemView.setOnClickListener { channel.streamId?.let { loadEpg(it) } }
        }
    }
}

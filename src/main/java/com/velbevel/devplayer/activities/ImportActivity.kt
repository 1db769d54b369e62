/*
 * Runs a strictly sequential import: each of the six API actions is requested only after the
 * previous one has answered, because every callback (onCategories, onStreams, onError) ends by
 * calling loadNext. The login is read from CredentialPrefs on every step, and results are written
 * through PlaylistDatabase. Live categories are held back in liveCategories until the live streams
 * arrive, so they can be split into live and radio categories before they are stored.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.auth.ApiFactory
import app.auth.CategoryLoadCallback
import app.auth.StreamLoadCallback
import app.auth.ToastUtils
import app.callbacks.BaseActivity
import app.data.CredentialPrefs
import app.data.PlaylistDatabase
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R
import kotlinx.android.synthetic.main.activity_import.*
import interfaces.ResultListener
import utils.applyTheme

/**
 * After an Xtream-Codes login: loads the live, movie and series categories and streams of the
 * stored login one after another into the store, then opens the EPG import, which ends on the
 * dashboard. A type that fails to load is reported and skipped.
 */
class ImportActivity : BaseActivity(), ResultListener {

    /**
     * Order matters: each categories action comes before its streams action, so liveCategories is
     * filled before onStreams needs it for the live split.
     */
    private val actions = listOf(
        "get_live_categories", "get_live_streams",
        "get_vod_categories", "get_vod_streams",
        "get_series_categories", "get_series"
    )
    /**
     * Index of the next action to request. It is advanced before the request is sent, so a failing
     * step is never retried.
     */
    private var next = 0
    // Live categories wait for the live streams, which tell the radio categories apart.
    private var liveCategories = ArrayList<CategoryModel>()
    private lateinit var store: PlaylistDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme(this)
        setContentView(R.layout.activity_import)
        llStatus.visibility = View.VISIBLE
        ll_EPG.visibility = View.GONE
        store = PlaylistDatabase(this)
        // The previous login's data is cleared before the new one is loaded.
        store.clear()
        loadNext()
    }

    private fun loadNext() {
        // Once all six actions are done (next reaches 6), CLEAR_TASK together with NEW_TASK drops
        // this screen and everything below it from the back stack.
        if (next == actions.size) {
            val intent = Intent(this, ImportEPGActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
            return
        }
        val action = actions[next++]
        tvLoading.text = getString(R.string.loading_type, label(action))
        val username = CredentialPrefs.prefs?.getString("username", "") ?: ""
        val password = CredentialPrefs.prefs?.getString("password", "") ?: ""
        try {
            // An IllegalArgumentException from building the service or the call for the stored URL
            // goes to onError, which reports it and moves on to the next action.
            val api = ApiFactory.createService(CredentialPrefs.prefs?.getString("url", ""))
            // get_live_categories, get_vod_categories and get_series_categories end with
            // "categories". The other three, including "get_series", are stream requests.
            if (action.endsWith("categories")) {
                api?.getCategories(username, password, action)?.enqueue(CategoryLoadCallback(this, action))
            } else {
                api?.getStreams(username, password, action)?.enqueue(StreamLoadCallback(this, action))
            }
        } catch (e: IllegalArgumentException) {
            onError(action)
        }
    }

    /** "get_vod_streams" -> "movie": the stream type the store and the screens use. */
    private fun streamType(action: String) = when {
        "live" in action -> "live"
        "vod" in action -> "movie"
        else -> "series"
    }

    /**
     * Text for the status line and the error toast, e.g. "get_vod_streams" becomes "vod streams".
     */
    private fun label(action: String) = action.removePrefix("get_").replace('_', ' ')

    override fun onCategories(list: ArrayList<CategoryModel>, type: String) {
        // Live categories are only kept here. They are written in onStreams, or in onError, once
        // the radio ids are known.
        if (streamType(type) == "live") liveCategories = list
        else store.insertCategories(list, streamType(type) + "_category", false)
        loadNext()
    }

    override fun onStreams(list: ArrayList<StreamDataModel>, type: String) {
        val streamType = streamType(type)
        // Live lists mark radio channels "radio_streams"; series lists carry no type at all.
        for (stream in list) {
            val own = stream.streamType
            // For example, a live item typed "radio_streams" becomes "radio", and a series item
            // with a null type becomes "series".
            stream.streamType = if (own != null && "radio" in own) "radio" else streamType
        }
        if (streamType == "live") {
            val radioIds = list.filter { it.streamType == "radio" }.map { it.categoryId }.toSet()
            val liveIds = list.filter { it.streamType == "live" }.map { it.categoryId }.toSet()
            // A category counts as radio only if it holds radio streams and no live streams. A
            // mixed category, or one with no streams, stays live.
            val (radio, live) = liveCategories.partition { it.categoryId in radioIds && it.categoryId !in liveIds }
            store.insertCategories(ArrayList(live), "live_category", false)
            store.insertCategories(ArrayList(radio), "radio_category", false)
        }
        // Radio and live items are stored together under the action's type "live", and each keeps
        // the streamType set above.
        store.insert(list, streamType, false)
        loadNext()
    }

    override fun onError(type: String) {
        // If the live streams fail, the held-back live categories are still saved, all as live,
        // because no radio ids are known.
        if (type == "get_live_streams") store.insertCategories(liveCategories, "live_category", false)
        ToastUtils.makeText(this, getString(R.string.load_failed, label(type)), 3000, 3).show()
        loadNext()
    }
}

/*
 * Observes the series detail from SeriesDetailViewModel and, once it arrives, groups the episodes
 * by numeric season key in ascending order. The first season is shown right away. The season label
 * opens a dialog over the same keys, and the choice comes back through onSeasonClick, which swaps
 * the episode adapter. Episode actions reach onAction, where action 1 closes this screen with
 * RESULT_OK.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.EpisodeAdapter
import app.auth.DialogHelper
import app.callbacks.ActionClickListener
import app.callbacks.BaseActivity
import app.interfaces.SeasonClickListener
import callback.ItemActionCallback
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R
import factory.DetailViewModelFactory
import models.VodInfoModel
import repository.DetailRepository
import viewmodel.SeriesDetailViewModel

/** Seasons and episodes of a series (extras "model", "type"). */
class SeriesEpisodeActivity : BaseActivity(), SeasonClickListener, ItemActionCallback {

    var streamModel: StreamDataModel? = null
    var type: String = "series"
    /**
     * Maps each season number to its episodes. Because toMap is applied to a sorted list, it
     * returns a LinkedHashMap that keeps ascending order, which the season dialog's key list
     * relies on.
     */
    private var episodesBySeason: Map<Int, ArrayList<EpisodeSeasonModel>> = emptyMap()
    /**
     * The season on screen, null until the detail has loaded. It is passed to the season dialog.
     */
    private var season: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_episode)
        @Suppress("DEPRECATION")
        streamModel = intent.extras?.getParcelable("model")
        type = intent.getStringExtra("type") ?: "series"
        findViewById<TextView?>(R.id.tv_title)?.text = streamModel?.name
        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(ActionClickListener(this, 9))
        findViewById<TextView?>(R.id.tvSeason)?.setOnClickListener {
            DialogHelper.showSeasonDialog(this, ArrayList(episodesBySeason.keys), season, this)
        }
        findViewById<RecyclerView?>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this)
        ViewModelProvider(this, DetailViewModelFactory(DetailRepository()))[SeriesDetailViewModel::class.java]
            .detailData.observe(this) { showSeasons(it) }
    }

    private fun showSeasons(info: VodInfoModel?) {
        findViewById<ProgressBar?>(R.id.progressBar)?.visibility = View.GONE
        // Season keys that aren't integers are dropped, so keys "1", "2" and "x" keep seasons 1
        // and 2. A null info, or null episodes, gives no seasons.
        episodesBySeason = info?.episodes.orEmpty().entries
            .mapNotNull { (key, list) -> key.toIntOrNull()?.let { it to list } }
            .sortedBy { it.first }.toMap()
        // With no seasons, the season label keeps its layout text and the empty list shows the
        // no-data text.
        episodesBySeason.keys.firstOrNull()?.let { onSeasonClick(it, true) } ?: showEpisodes(arrayListOf())
    }

    override fun onSeasonClick(seasonNum: Int, changed: Boolean) {
        season = seasonNum
        findViewById<TextView?>(R.id.tvSeason)?.text = getString(R.string.season_number, seasonNum)
        // A season missing from the map shows as an empty list.
        showEpisodes(episodesBySeason[seasonNum] ?: arrayListOf())
    }

    private fun showEpisodes(episodes: ArrayList<EpisodeSeasonModel>) {
        findViewById<TextView?>(R.id.tvNoData)?.visibility = if (episodes.isEmpty()) View.VISIBLE else View.GONE
        findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = EpisodeAdapter(this, episodes)
    }

    /** The episode menu's delete (recently watched) ends with [onAction] 1: back to the refreshed list. */
    override fun onAction(action: Int) {
        if (action == 1) {
            setResult(RESULT_OK)
            finish()
        }
    }
}

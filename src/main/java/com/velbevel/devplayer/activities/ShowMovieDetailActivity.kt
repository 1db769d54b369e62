/*
 * Shows a stream's detail screen from the parcelable model in the intent: it fills the name,
 * poster and favourite state, then requests VOD info from the server with the url and credentials
 * stored in CredentialPrefs. The Retrofit call is enqueued with a VodInfoResponseCallback that is
 * given a VodInfoListener, while the view model's movieInfo LiveData feeds an ActivityObserver for
 * the activity's lifetime. Backdrops load either from one URL through loadBackdrop or at random
 * from the backdrops list through loadRandomBackdrop, which shrinks the list as URLs fail.
 * setProgressVisible lets other code toggle the spinner.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import common.ActivityObserver
import app.callbacks.BaseActivity
import app.callbacks.ClickListener
import app.callbacks.ClickListener2
import app.callbacks.ClickListener3
import common.DetailClickListener
import common.VodInfoListener
import androidx.core.content.ContextCompat
import app.data.CredentialPrefs
import app.data.PlaylistDatabase
import factory.ViewModelFactory
import repository.AppRepository
import app.auth.ApiFactory
import app.auth.ApiService
import app.auth.SessionUtils
import app.auth.ButtonFocusListenerAlt
import utils.VodInfoResponseCallback
import viewmodels.MovieInfoViewModel
import java.util.Random

class ShowMovieDetailActivity : BaseActivity() {

    /**
     * Read from the "model" extra; when it is absent, onCreate skips both the header fill and the
     * VOD request.
     */
    var streamModel: StreamDataModel? = null
    var categoryId: String? = null
    /**
     * Read once in onCreate from the "favourite" list and stays false when there is no model.
     */
    var isFavourite: Boolean = false
    var viewModel: MovieInfoViewModel? = null
    var type: String = ""

    /**
     * loadRandomBackdrop removes each URL that is empty or fails to load, so this class only ever
     * shrinks the list.
     */
    var backdrops = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_movie_detail)
        // ViewModelProvider keeps one MovieInfoViewModel per activity across configuration
        // changes; the factory is only used when no instance exists yet.
        viewModel = ViewModelProvider(this, ViewModelFactory(AppRepository())).get(MovieInfoViewModel::class.java)

        findViewById<TextView?>(R.id.tv_title)?.text = getString(R.string.info)

        findViewById<LinearLayout?>(R.id.ll_description)?.visibility = View.GONE

        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(DetailClickListener(this, 0))
        findViewById<Button?>(R.id.btnPlay)?.setOnClickListener(ClickListener2(this, 14))
        findViewById<Button?>(R.id.btnTrailer)?.setOnClickListener(ClickListener(this, 16))
        findViewById<ImageView?>(R.id.ivFavouriteHeart)?.setOnClickListener(ClickListener3(this, 11))
        findViewById<Button?>(R.id.btnAddToFav)?.setOnClickListener(DetailClickListener(this, 1))

        // Each focus listener is given the same button it is attached to.
        findViewById<Button?>(R.id.btnPlay)?.onFocusChangeListener = ButtonFocusListenerAlt(findViewById<Button?>(R.id.btnPlay), this)
        findViewById<Button?>(R.id.btnAddToFav)?.onFocusChangeListener = ButtonFocusListenerAlt(findViewById<Button?>(R.id.btnAddToFav), this)
        findViewById<Button?>(R.id.btnTrailer)?.onFocusChangeListener = ButtonFocusListenerAlt(findViewById<Button?>(R.id.btnTrailer), this)

        // Missing extras fall back to "movie" for type and "-1" for categoryId.
        type = intent?.extras?.getString("type") ?: "movie"
        streamModel = intent.extras?.getParcelable("model")
        categoryId = intent?.getStringExtra("category_id") ?: "-1"

        streamModel?.let { model ->
            findViewById<TextView?>(R.id.tvName)?.text = model.name
            val posterUrl = model.streamIcon
            try {
                // A null or empty URL leaves the poster view as the layout defines it.
                if (!posterUrl.isNullOrEmpty()) {
                    // no_poster serves as both placeholder and error image; if it can't be
                    // resolved, the run branch loads the poster without them.
                    val errorDrawable = ContextCompat.getDrawable(this, R.drawable.no_poster)
                    errorDrawable?.let {
                        Picasso.get()
                            .load(posterUrl)
                            .placeholder(it)
                            .error(it)
                            .into(findViewById<ImageView>(R.id.tvPoster))
                    } ?: run {
                        Picasso.get()
                            .load(posterUrl)
                            .into(findViewById<ImageView>(R.id.tvPoster))
                    }
                }
            } catch (e: Exception) {
                // Only printed, so a Picasso failure still lets the favourite check below run.
                e.printStackTrace()
            }
            isFavourite = PlaylistDatabase.getInstance().isFavourite(streamModel, "favourite")
            SessionUtils.setFavouriteIcon(findViewById<ImageView?>(R.id.ivFavouriteHeart), isFavourite)
        }

        streamModel?.let { firstModel ->
            val baseUrl = CredentialPrefs.prefs?.getString("url", "") ?: ""
            val callback = VodInfoListener(this)
            try {
                val api = ApiFactory.createRetrofit(baseUrl).create(ApiService::class.java)
                val username = CredentialPrefs.prefs?.getString("username", "") ?: ""
                val password = CredentialPrefs.prefs?.getString("password", "") ?: ""
                // Requests the "get_vod_info" action for this stream's id with the stored
                // credentials.
                val vodInfo = api.getVodInfo(username, password, "get_vod_info", firstModel.streamId)

                // enqueue returns at once and the response arrives later, so onCreate never waits
                // for it.
                vodInfo?.enqueue(VodInfoResponseCallback(firstModel, callback, "movie"))
            } catch (e: Exception) {
                // Errors while building the client or the call reach the same VodInfoListener,
                // with the same "movie" type, instead of ending onCreate.
                callback.onError("movie")
            }
        }


        // LiveData hands the latest value to a new observer once the activity is started, so
        // registering after the request is enqueued loses nothing.
        viewModel?.movieInfo?.observe(this, ActivityObserver(this, 2))
    }

    // Picks a random backdrop; tries another one when the URL is empty or fails to load
    fun loadRandomBackdrop() {
        try {
            if (backdrops.isNotEmpty()) {
                // nextInt(size) gives an index from 0 to size-1, e.g. 0 to 2 for three URLs; with
                // two URLs left and one failing, the retry can only pick the other.
                val randomUrl = backdrops[Random().nextInt(backdrops.size)]
                if (randomUrl.isNotEmpty()) {
                    Picasso.get()
                        .load(randomUrl)
                        .into(findViewById<ImageView>(R.id.ivBackdrop), object : Callback {
                            override fun onSuccess() {
                                findViewById<ImageView?>(R.id.ivBackdrop)?.visibility = View.VISIBLE
                            }

                            override fun onError(e: Exception) {
                                // Hidden while the next URL is tried; a later success makes it
                                // visible again.
                                findViewById<ImageView?>(R.id.ivBackdrop)?.visibility = View.GONE
                                // The failed URL is dropped before the retry, so the retries end
                                // once every URL has failed.
                                backdrops.remove(randomUrl)
                                // Picasso calls back on the main thread after the load, so this
                                // retry starts a fresh call instead of nesting inside the first.
                                loadRandomBackdrop()
                            }
                        })
                } else {
                    // Empty entries are retried at once in the same call, so the recursion goes no
                    // deeper than the number of URLs left.
                    backdrops.remove(randomUrl)
                    loadRandomBackdrop()
                }
            }
        } catch (e: Exception) {
            // An exception ends the retry chain; it is only printed.
            e.printStackTrace()
        }
    }

    /**
     * Single attempt with no retry and no change to backdrops: a failure hides the view, and a
     * null or empty URL leaves it untouched.
     */
    fun loadBackdrop(url: String?) {
        try {
            if (!url.isNullOrEmpty()) {
                Picasso.get()
                    .load(url)
                    .into(findViewById<ImageView>(R.id.ivBackdrop), object : Callback {
                        override fun onSuccess() {
                            findViewById<ImageView?>(R.id.ivBackdrop)?.visibility = View.VISIBLE
                        }

                        override fun onError(e: Exception) {
                            findViewById<ImageView?>(R.id.ivBackdrop)?.visibility = View.GONE
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null-safe; hiding uses GONE, so the bar takes no layout space.
     */
    fun setProgressVisible(visible: Boolean) {
        findViewById<ProgressBar?>(R.id.progressBar)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}

/*
 * Fills a detail screen for the stream passed in the intent's "model" extra: name, poster,
 * director, duration, rating, release date, genre, cast, trailer button, description and backdrop.
 * A description longer than 160 characters is cut short and ends in a coloured span built from the
 * full text. The backdrop comes from a comma-separated list picked at random, or else from
 * coverUrl, then backdropUrl. Buttons get listener objects built from this activity and an integer
 * code. The favourite icon is set from PlaylistDatabase, and the view model's detailData is
 * observed only after the intent data has been shown.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.auth.ButtonFocusListenerAlt
import app.auth.SessionUtils
import app.callbacks.BaseActivity
import callbacks.ActivityClickListener
import app.callbacks.ExpandDescriptionSpan
import callbacks.LiveDataObserver
import app.callbacks.NoOpClickListener
import callbacks.PlayClickListener
import callbacks.TrailerClickListener
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import app.data.PlaylistDatabase
import factory.DetailViewModelFactory
import kotlinx.android.synthetic.main.activity_show_movie_detail.*
import repository.DetailRepository
import viewmodel.SeriesDetailViewModel
import java.util.Random

class ShowSeriesDetailActivity : BaseActivity() {

    /**
     * Created in onCreate through the factory, so the view model is built with a DetailRepository.
     */
    var detailViewModel: SeriesDetailViewModel? = null
    var streamModel: StreamDataModel? = null
    var categoryId: String? = null
    /**
     * onCreate replaces this list, and loadRandomBackdrop shrinks it as entries fail.
     */
    var backdropList = ArrayList<String>()
    /**
     * Becomes "movie" when the intent has no "type" extra.
     */
    var contentType = ""
    /**
     * Read once from the database near the end of onCreate.
     */
    var isFavourite: Boolean = false

    // Load a random backdrop from the list
    fun loadRandomBackdrop() {
        try {
            // An empty list ends the chain of retries without showing any backdrop.
            if (backdropList.isNotEmpty()) {
                // The list comes from splitting backdropPaths on commas, so entries can be empty
                // strings. An empty entry, or one Picasso fails to load, is dropped from the list
                // before another random pick, so the picks end once every entry has been tried.
                val randomIndex = Random().nextInt(backdropList.size)
                val backdropUrl = backdropList[randomIndex]
                if (backdropUrl.isNotEmpty()) {
                    Picasso.get()
                        .load(backdropUrl)
                        .into(ivBackdrop, object : Callback {
                            override fun onSuccess() {
                                ivBackdrop?.visibility = View.VISIBLE
                            }

                            // Picasso delivers this callback on the main thread, so the list is
                            // changed on the same thread that reads it. For example, with ["a",
                            // "", "b"] a pick of index 1 removes "" and the next pick is made from
                            // ["a", "b"].
                            override fun onError(e: Exception) {
                                ivBackdrop?.visibility = View.GONE
                                backdropList.remove(backdropUrl)
                                loadRandomBackdrop()
                            }
                        })

                } else {
                    backdropList.remove(backdropUrl)
                    loadRandomBackdrop()
                }

            }
        } catch (e: Exception) {
            // Only errors thrown while setting up the request land here; a failed download is
            // reported through onError instead.
            e.printStackTrace()
        }
    }

    // Load a single backdrop URL
    fun loadBackdropUrl(url: String?) {
        try {
            // A null or empty url does nothing, which leaves ivBackdrop as the layout set it.
            if (!url.isNullOrEmpty()) {
                Picasso.get()
                    .load(url)
                    .into(ivBackdrop, object : Callback {
                        override fun onSuccess() {
                            ivBackdrop?.visibility = View.VISIBLE
                        }

                        override fun onError(e: Exception) {
                            ivBackdrop?.visibility = View.GONE
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_movie_detail)
        // Initialize ViewModel for data observation
        val factory = DetailViewModelFactory(DetailRepository())
        detailViewModel = ViewModelProvider(this, factory)[SeriesDetailViewModel::class.java]

        tv_title?.text = getString(R.string.info)

        // Play and Season start hidden and Episode is shown; nothing later in onCreate makes Play
        // or Season visible.
        btnPlay?.visibility = View.GONE
        btnEpisode?.visibility = View.VISIBLE
        btnSeason?.visibility = View.GONE
        ll_description?.visibility = View.GONE

        // Set click listeners for various buttons and actions
        ivBack?.setOnClickListener(ActivityClickListener(this, 0))
        // The same listener class is given different codes for different views, for example
        // PlayClickListener with 0 on btnPlay and 1 on the favourite heart.
        btnPlay?.setOnClickListener(PlayClickListener(this, 0))
        btnTrailer?.setOnClickListener(TrailerClickListener(this, 0))
        btnSeason?.setOnClickListener(NoOpClickListener.instance)
        btnEpisode?.setOnClickListener(ActivityClickListener(this, 1))
        ivFavouriteHeart?.setOnClickListener(PlayClickListener(this, 1))
        btnAddToFav?.setOnClickListener(TrailerClickListener(this, 1))

        // Each button gets its own focus listener, built with that button and this activity.
        btnPlay?.onFocusChangeListener = ButtonFocusListenerAlt(btnPlay, this)
        btnAddToFav?.onFocusChangeListener = ButtonFocusListenerAlt(btnAddToFav, this)
        btnTrailer?.onFocusChangeListener = ButtonFocusListenerAlt(btnTrailer, this)
        btnEpisode?.onFocusChangeListener = ButtonFocusListenerAlt(btnEpisode, this)
        btnSeason?.onFocusChangeListener = ButtonFocusListenerAlt(btnSeason, this)

        // Retrieve data from the previous activity
        contentType = intent?.extras?.getString("type") ?: "movie"
        // If no model is passed, the whole run block below is skipped and the detail fields keep
        // their layout defaults.
        streamModel = intent.extras?.getParcelable("model")
        // Becomes "-1" when the extra is absent.
        categoryId = intent?.getStringExtra("category_id") ?: "-1"

        // If streamModel is available, update the UI with movie/series details
        streamModel?.run {
            tvName?.text = name

            // Load movie poster using Picasso

            try {
                posterUrl?.let { url ->
                    if (url.isNotEmpty()) {
                        // The same drawable is used for both the placeholder and the error image;
                        // if it cannot be found, the poster loads without either.
                        val placeholderDrawable = ContextCompat.getDrawable(this@ShowSeriesDetailActivity, R.drawable.no_poster)
                        if (placeholderDrawable != null) {
                            Picasso.get()
                                .load(url)
                                .placeholder(placeholderDrawable)
                                .error(placeholderDrawable) // use same for error
                                .into(tvPoster)
                        } else {
                            Picasso.get().load(url).into(tvPoster)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Hide progress bar
            progressBar?.visibility = View.GONE

            // Display director, duration, rating, and other details if available
            if (!director.isNullOrEmpty()) {
                // A missing director leaves the layout text as it is, while a missing duration
                // hides the whole duration row.
                tv_director?.text = director
            }
            if (!duration.isNullOrEmpty()) {
                tv_duration?.text = duration
            } else {
                ll_duration?.visibility = View.GONE
            }

            // Parse and display the rating
            rating.takeIf { !it.isNullOrEmpty() }?.let { ratingValue ->
                val cleanedRating = if (ratingValue.contains(",")) ratingValue.replace(",", ".") else ratingValue
                // Commas are turned into dots before parsing, and the bar gets half the parsed
                // value, so "7,4" becomes "7.4" and, if parsed as 7.4, sets 3.7.
                val ratingFloat = SessionUtils.parseRating(cleanedRating)
                ratingBar?.rating = ratingFloat / 2
            }

            if (releaseDate?.isNotEmpty() == true) {
                tv_release_date?.text = releaseDate
            }
            if (genre?.isNotEmpty() == true) {
                tv_genre?.text = genre
            }
            if (cast?.isNotEmpty() == true) {
                tv_cast?.text = cast
            }

            // The trailer button shows only when a trailer URL is present.
            if (trailerUrl?.isNotEmpty() == true) {
                btnTrailer?.visibility = View.VISIBLE
            } else {
                btnTrailer?.visibility = View.GONE
            }

            // When plot is empty and plotFallback is not, plotFallback is shown. Otherwise plot
            // is used, which may be null or empty.
            val description =
                if (plot.isNullOrEmpty() && !plotFallback.isNullOrEmpty()) plotFallback else plot

            if (description.isNullOrEmpty()) {
                ll_description?.visibility = View.GONE
            } else {
                tvMovieDescription?.text = description
                if (description.length > 160) {
                    // For a 200-character description, text is the first 160 characters plus "..."
                    // plus "view more", 172 characters in all, and the spans below cover indexes
                    // 163 to 172.
                    val text = description.substring(0, 160) + "..." + "view more"
                    val ss = SpannableString(text)
                    val clickableSpan = ExpandDescriptionSpan(description, this@ShowSeriesDetailActivity, ss)
                    val typedValue = TypedValue()
                    // With resolveRefs set to true, typedValue.data holds the theme's accent
                    // colour value, which is used to colour the span.
                    theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
                    val color = typedValue.data
                    val start = 160 + 3 // Start index of "view more"
                    val end = ss.length
                    ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val colorSpan = ForegroundColorSpan(color)
                    ss.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tvMovieDescription?.text = ss
                    // LinkMovementMethod is what passes taps on the text to clickable spans inside
                    // it.
                    tvMovieDescription?.movementMethod = LinkMovementMethod.getInstance()
                } else {
                    tvMovieDescription?.text = description
                }

            }

            // Load backdrop URLs

            // First, try to load backdropPaths, which may contain multiple URLs
            val backdropPathsValue = backdropPaths
            if (!backdropPathsValue.isNullOrEmpty()) {
                // Clearing before the swap empties the old list object as well. split keeps empty
                // and untrimmed pieces, so "a,,b" gives ["a", "", "b"].
                backdropList.clear()
                backdropList = ArrayList(backdropPathsValue.split(","))
                // Load a random backdrop from the list
                loadRandomBackdrop()
            } else {
                // If backdropPaths is missing, try to load coverUrl if available
                val fallbackCoverUrl = coverUrl
                // Only tried when backdropPaths is null or empty; backdropUrl is tried only when
                // coverUrl is missing too.
                if (!fallbackCoverUrl.isNullOrEmpty()) {
                    loadBackdropUrl(fallbackCoverUrl)
                } else {
                    // If both backdropPaths and coverUrl are missing, try backdropUrl
                    val fallbackBackdropUrl = backdropUrl
                    if (!fallbackBackdropUrl.isNullOrEmpty()) {
                        loadBackdropUrl(fallbackBackdropUrl)
                    }
                }
            }

            // Finalize UI updates
            ll_inner_detail?.visibility = View.VISIBLE
            progress?.visibility = View.GONE


            // Looked up under the "favourite" key, and the heart icon is set to match.
            isFavourite = PlaylistDatabase.getInstance().isFavourite(streamModel, "favourite")
            SessionUtils.setFavouriteIcon(ivFavouriteHeart, isFavourite)
        }

        // Observe the view model's detail data
        detailViewModel?.detailData?.observe(this, LiveDataObserver(this, 3))
    }

    companion object {
        const val MAX_INDEX = 0
    }
}

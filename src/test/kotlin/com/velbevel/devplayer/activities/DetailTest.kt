/*
 * Exercises the movie and series detail screens, the episode list and the trailer player against
 * the Provider server. Before each test the provider is imported through ImportActivity and a
 * plain host Activity is built. Streams are read back from PlaylistDatabase and opened with
 * openStream, the same way a list click does, and open turns each started intent into a live
 * activity. Clicks are checked by the intent they start or the database change they make, and data
 * loaded over the network is awaited with Provider.waitFor.
 */
package com.velbevel.devplayer.activities

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ExpandDescriptionSpan
import app.data.CredentialPrefs
import app.data.PlaylistDatabase
import app.prefs.AppPreferences
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.StreamPlayerActivity
import com.velbevel.swordsiptv.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import fragments.ALL_CATEGORY
import fragments.FAVOURITE_CATEGORY
import fragments.loadStreams
import fragments.openStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import testutil.Provider

/** Movie and series detail screens, the seasons and episodes screen and the trailer screen, against the stubs/ provider. */
@RunWith(RobolectricTestRunner::class)
class DetailTest {
    /**
     * Context and launcher for openStream; its next started intent is the screen under test.
     */
    private lateinit var host: Activity

    @Before
    fun signIn() {
        CredentialPrefs.prefs!!.edit().putString("url", Provider.url).putString("username", "demo")
            .putString("password", "demo").commit()
        AppPreferences.prefs!!.edit().putString("login_type", "xtream code api").commit()
        val import = Robolectric.buildActivity(ImportActivity::class.java).setup().get()
        // The store is filled once the import starts its next screen.
        Provider.waitFor { shadowOf(import).nextStartedActivity != null }
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * first throws when no stored stream has that name, so a failed import surfaces here.
     */
    private fun stored(type: String, name: String) = PlaylistDatabase(host).getStreams(type, ALL_CATEGORY).first { it.name == name }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** Opens [model]'s detail screen the way a click in its list does. */
    private fun <T : Activity> detail(model: StreamDataModel, type: String): T {
        // The model must carry a categoryId, or the !! throws.
        openStream(host, View(host), model, type, model.categoryId!!)
        return open(shadowOf(host).nextStartedActivity)
    }

    /**
     * Returns the intent the click started, or null when the click started none.
     */
    private fun click(act: Activity, id: Int): Intent? {
        act.findViewById<View>(id).performClick()
        return shadowOf(act).nextStartedActivity
    }

    private fun text(act: Activity, id: Int) = act.findViewById<TextView>(id).text.toString()
    private fun shown(act: Activity, id: Int) = act.findViewById<View>(id).visibility == View.VISIBLE
    private fun isFav(model: StreamDataModel) = PlaylistDatabase(host).isFavourite(model, "favourite")

    private fun clickRow(rv: RecyclerView, position: Int) {
        // Exact 1000 by 2000 specs lay the rows out as view holders; a position outside those rows
        // yields null and the !! throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 2000)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun webView(v: View): WebView =
        if (v is WebView) v else (0 until (v as ViewGroup).childCount).firstNotNullOf { runCatching { webView(v.getChildAt(it)) }.getOrNull() }

    @Test
    fun movieDetailShowsVodInfoPlaysTogglesFavouriteAndOpensTrailer() {
        val movie = stored("movie", "Night Chase")
        val act = detail<ShowMovieDetailActivity>(movie, "movie")
        assertEquals("Night Chase", text(act, R.id.tvName))
        // The vod info arrives over the network, and the inner detail panel becoming visible marks
        // its arrival.
        Provider.waitFor { shown(act, R.id.ll_inner_detail) }
        assertEquals("Lea Novak", text(act, R.id.tv_director))
        assertEquals("A courier races across the city before dawn.", text(act, R.id.tvMovieDescription))
        assertTrue(shown(act, R.id.ll_description))
        // The rating only has to be within 0.1 of 3.55.
        assertEquals(3.55f, act.findViewById<RatingBar>(R.id.ratingBar).rating, 0.1f)
        assertFalse(shown(act, R.id.progressBar))

        val play = click(act, R.id.btnPlay)!!
        assertEquals(StreamPlayerActivity::class.java.name, play.component!!.className)
        // The player receives the model of stream 201.
        assertEquals("201", play.getParcelableExtra<StreamDataModel>("model")!!.streamId)

        val favourites = { loadStreams(host, "movie", FAVOURITE_CATEGORY).map { it.name } }
        favourites() // now cached
        // The new favourite must also appear in the favourites list that was cached just before,
        // not only in the database.
        click(act, R.id.ivFavouriteHeart)
        assertTrue(isFav(movie))
        assertEquals(listOf("Night Chase"), favourites())
        // btnAddToFav toggles the same favourite, so here it removes it.
        click(act, R.id.btnAddToFav)
        assertFalse(isFav(movie))
        assertEquals(emptyList<String>(), favourites())

        val trailer = click(act, R.id.btnTrailer)!!
        assertEquals(YouTubePlayerActivity::class.java.name, trailer.component!!.className)
        // The trailer id is passed on to YouTubePlayerActivity unchanged.
        assertEquals("aqz-KE-bpKQ", trailer.getStringExtra("youtube_trailer"))
        click(act, R.id.ivBack)
        assertTrue(act.isFinishing)
    }

    @Test
    fun movieWhoseInfoCallFailsShowsTheErrorState() {
        // Stream id 999 is unknown to the provider, so the info call fails.
        val act = detail<ShowMovieDetailActivity>(stored("movie", "Night Chase").apply { streamId = "999" }, "movie")
        Provider.waitFor { shown(act, R.id.tvError) }
        // The error text is the no_info_found string filled with "movie".
        assertEquals(act.getString(R.string.no_info_found, "movie"), text(act, R.id.tvError))
        assertFalse(shown(act, R.id.progressBar))
        assertFalse(shown(act, R.id.ll_inner_detail))
    }

    @Test
    fun seriesDetailFillsFromModelAndSeriesInfoFoldsThePlotAndTogglesFavourite() {
        // 20 copies of 13 characters, with the trailing space trimmed, make 259 characters, well
        // over the 160 that are shown folded.
        val plot = "A long plot. ".repeat(20).trim()
        // director is cleared so that "Kai Brandt" can only come from the series info call.
        val series = stored("series", "Harbour Lights").apply { director = null; this.plot = plot }
        val act = detail<ShowSeriesDetailActivity>(series, "series")
        assertEquals("Harbour Lights", text(act, R.id.tvName))
        assertFalse(shown(act, R.id.btnPlay))
        Provider.waitFor { text(act, R.id.tv_director) == "Kai Brandt" }

        val desc = act.findViewById<TextView>(R.id.tvMovieDescription)
        // The folded text is the first 160 characters followed by "...view more".
        val folded = plot.substring(0, 160) + "...view more"
        // The text holds exactly one ExpandDescriptionSpan (single throws otherwise), and clicking
        // it shows the whole plot followed by "show less".
        assertEquals(folded, desc.text.toString())
        (desc.text as Spanned).getSpans(0, desc.text.length, ExpandDescriptionSpan::class.java).single().onClick(desc)
        assertEquals(plot + "show less", desc.text.toString())
        (desc.text as Spanned).getSpans(0, desc.text.length, ClickableSpan::class.java).single().onClick(desc)
        // The single ClickableSpan in the expanded text folds it back to the same 160-character
        // form.
        assertEquals(folded, desc.text.toString())

        click(act, R.id.ivFavouriteHeart)
        // The heart and btnAddToFav toggle the same series favourite, on and then off.
        assertTrue(isFav(series))
        click(act, R.id.btnAddToFav)
        assertFalse(isFav(series))

        assertEquals("aqz-KE-bpKQ", click(act, R.id.btnTrailer)!!.getStringExtra("youtube_trailer"))
        val episodes = click(act, R.id.btnEpisode)!!
        assertEquals(SeriesEpisodeActivity::class.java.name, episodes.component!!.className)
        // The episode screen receives the model with series id 301.
        assertEquals("301", episodes.getParcelableExtra<StreamDataModel>("model")!!.seriesId)
    }

    @Test
    fun backdropListsOfOnlyEmptyEntriesLeaveBothDetailScreensOpen() {
        // ",," holds only empty entries, and the series screen must still show its detail.
        val series = detail<ShowSeriesDetailActivity>(stored("series", "Harbour Lights").apply { backdropPaths = ",," }, "series")
        assertTrue(shown(series, R.id.ll_inner_detail))
        val movie = detail<ShowMovieDetailActivity>(stored("movie", "Night Chase"), "movie")
        // Backdrops that are all empty strings must not finish the movie screen when one is chosen
        // at random.
        movie.backdrops = arrayListOf("", "")
        movie.loadRandomBackdrop()
        assertFalse(movie.isFinishing)
    }

    @Test
    fun seriesEpisodesChooseASeasonAndPlayAnEpisode() {
        val detail = detail<ShowSeriesDetailActivity>(stored("series", "Harbour Lights"), "series")
        val act = open<SeriesEpisodeActivity>(click(detail, R.id.btnEpisode)!!)
        val rv = act.findViewById<RecyclerView>(R.id.recyclerView)
        // Season 1 loads with two episodes.
        Provider.waitFor { rv.adapter?.itemCount == 2 }
        assertEquals(act.getString(R.string.season_number, 1), text(act, R.id.tvSeason))

        act.findViewById<View>(R.id.tvSeason).performClick()
        val seasons = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, seasons.adapter!!.itemCount)
        // Choosing the second row in the season dialog closes it and relabels the screen as season
        // 2.
        clickRow(seasons, 1)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(act.getString(R.string.season_number, 2), text(act, R.id.tvSeason))

        // The first episode of season 2 is played.
        clickRow(rv, 0)
        val play = shadowOf(act).nextStartedActivity
        assertEquals(StreamPlayerActivity::class.java.name, play.component!!.className)
        // The player receives the episode, the series model and the season's full list of two
        // episodes.
        assertEquals("3021", play.getSerializableExtra("episode_model").let { (it as EpisodeSeasonModel).id })
        assertEquals("301", play.getParcelableExtra<StreamDataModel>("model")!!.seriesId)
        assertEquals(2, (play.getSerializableExtra("episode_list") as ArrayList<*>).size)
        open<StreamPlayerActivity>(play)
        // Starting the player records the series once under recent_watch.
        assertEquals(listOf("Harbour Lights"), PlaylistDatabase(host).getItems("recent_watch", "series").map { it.name })
        click(act, R.id.ivBack)
        assertTrue(act.isFinishing)
    }

    @Test
    fun trailerScreenLoadsTheGivenIdAndAnEmptyIdGoesBack() {
        val intent = Intent(host, YouTubePlayerActivity::class.java)
        val player = open<YouTubePlayerActivity>(Intent(intent).putExtra("youtube_trailer", "aqz-KE-bpKQ"))
        // A non-empty id keeps the screen open.
        assertFalse(player.isFinishing)
        // The network comes up and the player page reports ready through its JavaScript bridge: the id is loaded.
        shadowOf(player.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        // Idling runs whatever the network callback posted.
        shadowOf(Looper.getMainLooper()).idle()
        val web = webView(player.findViewById(R.id.youtube_player_view))
        (shadowOf(web).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge).sendReady()
        shadowOf(Looper.getMainLooper()).idle()
        // Once the bridge reports ready, the player loads the id through a javascript: URL with
        // start time 0.0.
        assertEquals("javascript:loadVideo('aqz-KE-bpKQ',0.0)", shadowOf(web).lastLoadedUrl)
        // An empty id finishes the screen straight away.
        assertTrue(open<YouTubePlayerActivity>(Intent(intent).putExtra("youtube_trailer", "")).isFinishing)
    }
}

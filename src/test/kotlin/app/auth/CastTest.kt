/*
 * Robolectric tests for casting live streams and episodes. Before each test the user signs in
 * against the test server and a live StreamActivity is opened as the host. The cast menu listeners
 * are then driven with a mocked CastSession whose RemoteMediaClient is a Mockito mock. loaded
 * waits for the asynchronous load and captures its request, and assertMedia checks the MediaInfo
 * built from the stream. The tests cover the live and episode loads, the hand-off to the expanded
 * controls, the fallback to the local player when there is no session or no Cast support, and the
 * play-or-cast popup that a connected session adds to row clicks.
 */
package app.auth

import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.data.CredentialPrefs
import app.prefs.AppPreferences
import cast.ExpandedControlsActivity
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.velbevel.devplayer.activities.SeriesEpisodeActivity
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.swordsiptv.R
import fragments.openStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.any
import org.mockito.Mockito.RETURNS_DEEP_STUBS
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.mockingDetails
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.Provider

/** Casting hands the stream's URL and metadata to the session's RemoteMediaClient (the session is the test's). */
@RunWith(RobolectricTestRunner::class)
class CastTest {
    private lateinit var host: StreamActivity
    /**
     * Declared as a getter rather than a stored value, so each access builds a fresh model; its
     * icon sits under the test server's icons path.
     */
    private val live get() = StreamDataModel().apply {
        streamId = "101"; name = "Demo News"; streamType = "live"; streamIcon = Provider.url + "icons/101.png"
    }
    /**
     * A fresh episode on each access; its id 3011 and extension mp4 become the file name in the
     * series URL asserted below.
     */
    private val episode get() = EpisodeSeasonModel().apply { id = "3011"; containerExtension = "mp4"; title = "Opening Night" }

    @Before
    fun signedIn() {
        // The expected URLs are built from these values: the server URL, then a path segment for
        // the type, then username and password, as in live/demo/demo/101.m3u8.
        CredentialPrefs.prefs!!.edit().putString("url", Provider.url)
            .putString("username", "demo").putString("password", "demo").commit()
        // setup drives the activity through create, start and resume, so its views, including
        // recyclerView, exist before any test runs.
        host = Robolectric.buildActivity(StreamActivity::class.java,
            Intent().putExtra("type", "live").putExtra("category_id", "1")).setup().get()
    }

    /** The cast menu's real item (the AppCompat PopupMenu isn't shadowed, so the listener is called with it). */
    private fun item(id: Int): MenuItem = PopupMenu(host, View(host)).apply { inflate(R.menu.menu_play_cast) }.menu.findItem(id)

    /**
     * Only remoteMediaClient is stubbed, so the session's other getters return Mockito defaults
     * and isConnected stays false unless a test stubs it.
     */
    private fun session(client: RemoteMediaClient): CastSession =
        mock(CastSession::class.java).also { `when`(it.remoteMediaClient).thenReturn(client) }

    /** Waits for the load (posted from OkHttp's thread to the main looper) and returns its request. */
    private fun loaded(client: RemoteMediaClient): MediaLoadRequestData {
        // Once a load call has been recorded, verify requires it to have happened exactly once,
        // and the captor keeps its argument for the checks.
        Provider.waitFor { mockingDetails(client).invocations.any { it.method.name == "load" } }
        val request = ArgumentCaptor.forClass(MediaLoadRequestData::class.java)
        verify(client).load(request.capture())
        // Every cast load must ask for autoplay; the !! also fails the test when autoplay was left
        // unset.
        assertTrue(request.value.autoplay!!)
        return request.value
    }

    /**
     * The image check uses single, so the metadata must carry exactly one image.
     */
    private fun assertMedia(info: MediaInfo, url: String, type: String, title: String, image: String) {
        assertEquals(url, info.contentId)
        assertEquals(type, info.contentType)
        assertEquals(title, info.metadata!!.getString(MediaMetadata.KEY_TITLE))
        assertEquals(image, info.metadata!!.images.single().url.toString())
    }

    @Test
    fun castingALiveStreamAndAnEpisodeLoadsThemOnTheSession() {
        val client = mock(RemoteMediaClient::class.java)
        // The arguments are the stream, the host, category id "1", type live and the mocked
        // session; clicking play_with_cast starts the load.
        StreamCastMenuListener(live, host, "1", "live", session(client)).onMenuItemClick(item(R.id.play_with_cast))
        val info = loaded(client).mediaInfo!!
        // The live URL is the server, then live/, the credentials, and the stream id plus .m3u8,
        // sent with the HLS MIME type and the stream's icon.
        assertMedia(info, Provider.url + "live/demo/demo/101.m3u8", "application/x-mpegURL", "Demo News", Provider.url + "icons/101.png")
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, info.streamType)

        // Once the receiver reports the loaded media, the expanded controls open and the callback stops listening.
        val callback = ArgumentCaptor.forClass(RemoteMediaClient.Callback::class.java)
        verify(client).registerCallback(callback.capture())
        // This first status update arrives while the mock's mediaInfo is still null, meaning the
        // receiver has no media yet, so nothing starts.
        callback.value.onStatusUpdated()
        assertNull(shadowOf(host).nextStartedActivity)
        // Stubbing mediaInfo with the loaded info stands in for the receiver reporting that the
        // media is in.
        `when`(client.mediaInfo).thenReturn(info)
        callback.value.onStatusUpdated()
        assertEquals(ExpandedControlsActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        // Confirms that the callback unregisters the very instance that was registered.
        verify(client).unregisterCallback(callback.value)

        // An episode, through the redirect check (RedirectCallback); no episode image: the series cover.
        AppPreferences.prefs!!.edit().putBoolean("isRedirectionCastEnable", true).commit()
        val episodeClient = mock(RemoteMediaClient::class.java)
        // The arguments are the episode, a list holding only that episode, its own mocked session
        // and the series cover URL.
        EpisodeCastMenuListener(host, episode, arrayListOf(episode), session(episodeClient), Provider.url + "icons/301.png")
            .onMenuItemClick(item(R.id.play_with_cast))
        val episodeInfo = loaded(episodeClient).mediaInfo!!
        // The episode URL is series/, the credentials, then id 3011 plus its containerExtension,
        // and the stream type is buffered rather than live.
        assertMedia(episodeInfo, Provider.url + "series/demo/demo/3011.mp4", "videos/mp4", "Opening Night", Provider.url + "icons/301.png")
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, episodeInfo.streamType)
    }

    @Test
    fun withoutASessionNothingIsCastAndTheStreamPlaysHere() {
        // With a null session both listeners start nothing, as the null nextStartedActivity below
        // confirms.
        StreamCastMenuListener(live, host, "1", "live", null).onMenuItemClick(item(R.id.play_with_cast))
        EpisodeCastMenuListener(host, episode, arrayListOf(episode), null, null).onMenuItemClick(item(R.id.play_with_cast))
        assertNull(shadowOf(host).nextStartedActivity)

        // No Cast session here (CastContext can't load): play with cast falls back to the local player.
        StreamLauncher.playStreamWithCast(host, View(host), live, "1", "live")
        // The started intent carries the stream as the "model" parcelable, which is checked by its
        // id.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(StreamLivePlayerActivity::class.java.name, started.component!!.className)
        assertEquals("101", started.getParcelableExtra<StreamDataModel>("model")!!.streamId)

        // Without Cast support (no options provider declared) it plays here too.
        shadowOf(host.packageManager).getInternalMutablePackageInfo(host.packageName).applicationInfo.metaData
            .remove("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")
        // nextStartedActivity removes each intent it returns, so this read sees only the second
        // launch.
        StreamLauncher.playStreamWithCast(host, View(host), live, "1", "live")
        assertEquals(StreamLivePlayerActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    /** Clicks the [position]th item of the AppCompat popup menu shown last (its list sits in a platform PopupWindow). */
    private fun pick(position: Int) =
        (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView).performItemClick(null, position, 0)

    @Test
    fun withAConnectedSessionTheLiveRowAndEpisodeClicksOfferPlayOrCastAndRadioPlays() {
        val client = mock(RemoteMediaClient::class.java)
        val session = session(client).also { `when`(it.isConnected).thenReturn(true) }
        // RETURNS_DEEP_STUBS allows sessionManager.currentCastSession to be stubbed in one chain,
        // so the shared context reports the connected session.
        val cast = mock(CastContext::class.java, RETURNS_DEEP_STUBS)
        `when`(cast.sessionManager.currentCastSession).thenReturn(session)
        // The static mock is scoped by use: getSharedInstance returns the mock only inside this
        // block, and the real method comes back afterwards.
        mockStatic(CastContext::class.java).use { static ->
            static.`when`<CastContext> { CastContext.getSharedInstance(any()) }.thenReturn(cast)
            // The live row: the menu instead of the player; its "play" plays here.
            openStream(host, host.findViewById(R.id.recyclerView), live, "live", "1")
            // No player has started yet, because with a connected session the row opens the popup
            // instead.
            assertNull(shadowOf(host).nextStartedActivity)
            // Position 0 is the popup's play item, so the local live player opens.
            pick(0)
            assertEquals(StreamLivePlayerActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
            // A radio row plays at once (the cast menu's "Play" starts no radio stream).
            val radio = StreamDataModel().apply { streamId = "104"; name = "Demo FM"; streamType = "radio_streams" }
            openStream(host, host.findViewById(R.id.recyclerView), radio, "radio", "3")
            // The next started activity already carries stream 104, so the radio row launched
            // without any popup pick.
            assertEquals("104", shadowOf(host).nextStartedActivity.getParcelableExtra<StreamDataModel>("model")!!.streamId)

            // An episode row: "play with cast" loads it on the session.
            val act = Robolectric.buildActivity(SeriesEpisodeActivity::class.java,
                Intent().putExtra("model", StreamDataModel().apply { seriesId = "301" })).setup().get()
            val rv = act.findViewById<RecyclerView>(R.id.recyclerView)
            // Polls until the server's episode list for series 301 has arrived; two items are
            // expected.
            Provider.waitFor { rv.adapter?.itemCount == 2 }
            // The list has no size of its own here; measuring and laying it out at 1000 by 1000
            // creates the view holders that findViewHolderForAdapterPosition needs.
            rv.measure(1000, 1000); rv.layout(0, 0, 1000, 1000)
            rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            // With the session connected, the click shows the popup instead of starting playback.
            assertNull(shadowOf(act).nextStartedActivity)
            // Position 1 is play with cast, which loads the episode on the same mocked client.
            pick(1)
            assertEquals(Provider.url + "series/demo/demo/3011.mp4", loaded(client).mediaInfo!!.contentId)
        }
    }
}

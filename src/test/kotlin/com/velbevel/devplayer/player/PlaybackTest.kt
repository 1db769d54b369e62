/*
 * Checks how the chosen player routes playback and how player screens behave once open. It covers
 * the URL given to the player, the title, D-pad seeking, live zapping, and the parental PIN that
 * gates a locked category. Before each test the caches are cleared, demo credentials stored and
 * the stub provider imported. A plain Activity then acts as host, from which StreamLauncher starts
 * players. Player screens are built from the intent the host started, and timed overlays are
 * checked by advancing the main looper.
 */
package com.velbevel.devplayer.player

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.auth.DialogHelper
import app.auth.StreamLauncher
import app.auth.clearCache
import app.data.CredentialPrefs
import app.data.ParentalControl
import app.data.PlaylistDatabase
import app.interfaces.ConfirmCallback
import app.player.BasePlayerActivity
import app.prefs.AppPreferences
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.PlayerSelectionActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.MyMoviePlayerActivity
import com.velbevel.swordsiptv.R
import fragments.ALL_CATEGORY
import fragments.RECENT_CATEGORY
import fragments.loadStreams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.Provider
import java.time.Duration

/** Routing by player choice, the player screens, zapping and the parental PIN. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    /**
     * A bare Activity used as a context and as the starter whose intents started reads back.
     */
    private lateinit var host: Activity

    @Before
    fun importFromServer() {
        // Clearing all three caches keeps lists loaded in one test out of the next.
        listOf("live", "movie", "series").forEach { clearCache(it) }
        CredentialPrefs.prefs!!.edit().putString("url", Provider.url)
            .putString("username", "demo").putString("password", "demo").commit()
        val import = Robolectric.buildActivity(ImportActivity::class.java).setup().get()
        // The import counts as done once it starts any next screen.
        Provider.waitFor { shadowOf(import).nextStartedActivity != null }
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * first throws when no stream has that name, so a missing import fails here.
     */
    private fun stored(type: String, name: String) = PlaylistDatabase(host).getStreams(type, ALL_CATEGORY).first { it.name == name }

    /** Picks [name] in the spinner [id] of Settings > Player Selection. */
    private fun choose(id: Int, name: String) {
        val sp = Robolectric.buildActivity(PlayerSelectionActivity::class.java).setup().get().findViewById<Spinner>(id)
        // The position is found by label; onItemSelected is then called directly so the choice is
        // stored at once rather than after a later layout pass.
        val at = (0 until sp.adapter.count).first { sp.adapter.getItem(it) == name }
        sp.setSelection(at)
        sp.onItemSelectedListener!!.onItemSelected(sp, null, at, at.toLong())
    }

    private fun started(cls: Class<out BasePlayerActivity>): BasePlayerActivity {
        // The host's next intent must target cls, so wrong routing fails before the screen is
        // built.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Default live URL: server, credentials and stream id with no extension.
     */
    private fun live(id: Int) = "${Provider.url}demo/demo/$id"
    /**
     * Opens the live player directly, without StreamLauncher, defaulting to Demo News in category
     * 1.
     */
    private fun newsPlayer(model: StreamDataModel = stored("live", "Demo News"), category: String = "1") = Robolectric.buildActivity(
        StreamLivePlayerActivity::class.java, Intent().putExtra("model", model).putExtra("category_id", category).putExtra("type", "live")).setup().get()

    /**
     * Null when no media item is set, which the locked-channel checks rely on.
     */
    private fun BasePlayerActivity.media() = player!!.currentMediaItem?.localConfiguration?.uri?.toString()
    private fun BasePlayerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun BasePlayerActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Sends a key-down straight to the activity's handler, without going through view focus.
     */
    private fun BasePlayerActivity.key(code: Int) = onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))

    @Test
    fun choiceRoutesAndPlayerPlaysUrlShowsNameAndSeeksClamped() {
        val movie = stored("movie", "Night Chase")
        // Both choices must open their own player class and behave the same.
        for ((choice, cls) in listOf("Native Player" to StreamPlayerActivity::class.java, "Default Player" to MyMoviePlayerActivity::class.java)) {
            choose(R.id.sp_movie, choice)
            StreamLauncher.playStream(host, movie, "10", "movie")
            val p = started(cls)
            assertEquals("${Provider.url}movie/demo/demo/201.mp4", p.media())
            assertEquals("Night Chase", p.text(R.id.tv_title))
            // One right press moves to 10 000 ms; two left presses would reach −10 000 ms, but the
            // position is clamped at 0.
            p.key(KeyEvent.KEYCODE_DPAD_RIGHT)
            assertEquals(10_000L, p.player!!.currentPosition)
            p.key(KeyEvent.KEYCODE_DPAD_LEFT)
            p.key(KeyEvent.KEYCODE_DPAD_LEFT)
            assertEquals(0L, p.player!!.currentPosition)
            assertTrue(p.shown(R.id.ll_seek_overlay))
            // The seek overlay hides after a delay; 3100 ms of looper time passes it.
            idle(3100)
            assertFalse(p.shown(R.id.ll_seek_overlay))
        }
        // Playing the movie also records it in recent_watch.
        assertTrue(PlaylistDatabase(host).isFavourite(movie, "recent_watch"))

        val news = stored("live", "Demo News")
        for ((choice, cls) in listOf("Native Player" to StreamLivePlayerActivity::class.java, "Default Player" to IJKLivePlayerActivity::class.java)) {
            choose(R.id.sp_live, choice)
            StreamLauncher.playStream(host, news, "1", "live")
            assertEquals(live(101), started(cls).media())
        }
        // Stream Format ".m3u8": the player takes the HLS URL.
        AppPreferences.prefs!!.edit().putString("live_format", ".m3u8").commit()
        assertEquals("${Provider.url}live/demo/demo/101.m3u8", newsPlayer().media())

        // The episode URL is built from its id and container extension: series/demo/demo/401.mkv.
        val episode = EpisodeSeasonModel().apply { id = "401"; containerExtension = "mkv"; title = "Pilot" }
        choose(R.id.sp_series, "Native Player")
        StreamLauncher.playSeries(host, episode, arrayListOf(episode), null)
        val p = started(StreamPlayerActivity::class.java)
        assertEquals("${Provider.url}series/demo/demo/401.mkv" to "Pilot", p.media() to p.text(R.id.tv_title))
    }

    @Test
    fun liveZapsByNumberAndNextCategoryUnknownNumberShowsLabel() {
        val p = newsPlayer()
        assertEquals(live(101), p.media())
        // Next category from News in category 1 moves to the first channel of the following
        // category, Sport One, stream 103.
        p.findViewById<View>(R.id.btn_next_category).performClick()
        assertEquals(live(103) to "Sport One", p.media() to p.text(R.id.tv_title))

        // A digit starts number entry; after 2.1 s without another key, channel 2 (World Report,
        // stream 102) plays, and another 2.1 s hides the zapping label.
        p.key(KeyEvent.KEYCODE_2)
        idle(2100)
        assertEquals(live(102) to "World Report", p.media() to p.text(R.id.tv_title))
        idle(2100)
        assertFalse(p.shown(R.id.ll_channel_zapping))

        // 99 matches no channel: the label shows not found, playback stays on 102, and later the
        // label hides and the entered number is cleared.
        p.key(KeyEvent.KEYCODE_9)
        p.key(KeyEvent.KEYCODE_9)
        idle(2100)
        assertEquals(p.getString(R.string.channel_not_found), p.text(R.id.tv_channel_zapping))
        assertTrue(p.shown(R.id.ll_channel_zapping))
        assertEquals(live(102), p.media())
        idle(2100)
        assertFalse(p.shown(R.id.ll_channel_zapping))
        assertEquals("", p.zappingChannelNumber.toString())
    }

    @Test
    fun pinSetNeedsEqualFieldsLockedChannelPlaysOnlyOnRightPin() {
        var confirmed = 0
        // With an empty current password the dialog sets a new PIN, calling onConfirm only when
        // both fields match.
        DialogHelper.showParentalPasswordDialog(host, "", object : ConfirmCallback {
            override fun onConfirm() { confirmed++ }
            override fun onCancel() = Unit
        })
        val set = ShadowDialog.getLatestDialog()
        set.findViewById<EditText>(R.id.etPwd).setText("1234")
        set.findViewById<EditText>(R.id.etConfirmPass).setText("4321")
        set.findViewById<View>(R.id.btn_positive).performClick()
        assertEquals(host.getString(R.string.pin_mismatch), set.findViewById<EditText>(R.id.etConfirmPass).error.toString())
        // A mismatch stores nothing and does not confirm.
        assertEquals("" to 0, ParentalControl(host).getPassword("") to confirmed)
        set.findViewById<EditText>(R.id.etConfirmPass).setText("1234")
        set.findViewById<View>(R.id.btn_positive).performClick()
        assertEquals("1234" to 1, ParentalControl(host).getPassword("") to confirmed)
        assertFalse(set.isShowing)

        // Locking category 1 makes opening Demo News show the PIN dialog and hold back playback.
        ParentalControl(host).setCategoryLocked("1", true)
        val p = newsPlayer()
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask.isShowing && p.isLocked)
        assertNull(p.media())
        // While locked, even a category switch starts no media.
        p.findViewById<View>(R.id.btn_next_category).performClick()
        assertNull(p.media())
        ask.findViewById<EditText>(R.id.etPwd).setText("0000")
        ask.findViewById<View>(R.id.btn_positive).performClick()
        // A wrong PIN keeps the dialog open and still no media.
        assertEquals(host.getString(R.string.wrong_pin), ask.findViewById<EditText>(R.id.etPwd).error.toString())
        assertNull(p.media())
        ask.findViewById<EditText>(R.id.etPwd).setText("1234")
        ask.findViewById<View>(R.id.btn_positive).performClick()
        // The right PIN starts stream 101, closes the dialog and unlocks the player.
        assertEquals(live(101), p.media())
        assertFalse(ask.isShowing || p.isLocked)
        // From Recently watched (whose list marks it "-4") the channel's own category still asks.
        val recent = newsPlayer(loadStreams(host, "live", RECENT_CATEGORY).single(), RECENT_CATEGORY)
        assertTrue(ShadowDialog.getLatestDialog().isShowing && recent.isLocked)
        // No media plays until the PIN is entered.
        assertNull(recent.media())
    }
}

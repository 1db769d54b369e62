/*
 * Checks the dashboard's navigation tiles, its focus drawables, its exit dialog and its store
 * refresh, plus the account screen's data from the Provider server. signIn runs before each test
 * so every screen finds the provider URL and the demo credentials. Tile checks click a view and
 * reduce the started intent to the class short name and the "type" extra. The refresh test runs
 * ImportActivity twice, before and after the update dialog, and counts the movies in the store
 * after each run.
 */
package com.velbevel.devplayer.activities

import android.view.View
import android.widget.TextView
import app.auth.FocusScaleListener
import app.data.CredentialPrefs
import app.data.PlaylistDatabase
import app.prefs.AppPreferences
import com.velbevel.swordsiptv.R
import fragments.ALL_CATEGORY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.Provider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The dashboard's tiles, back, update, and the account screen. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @Before
    fun signIn() {
        CredentialPrefs.prefs!!.edit().putString("url", Provider.url)
            .putString("username", "demo").putString("password", "demo").commit()
    }

    /**
     * Each call builds a new dashboard that has gone through setup.
     */
    private fun dashboard() = Robolectric.buildActivity(NewDashboardActivity::class.java).setup().get()

    /** Clicks the view: the screen opened and its "type". */
    private fun opened(d: NewDashboardActivity, id: Int): String {
        d.findViewById<View>(id).performClick()
        val intent = shadowOf(d).nextStartedActivity
        return intent.component!!.shortClassName.substringAfterLast('.') + ":" + intent.getStringExtra("type")
    }

    @Test
    fun tilesOpenTheirScreensAndSwapDrawablesOnFocus() {
        // auto_play_live_channel is off, so llLive is expected to open the stream list with type
        // live.
        AppPreferences.prefs!!.edit().putBoolean("auto_play_live_channel", false).commit()
        val d = dashboard()
        mapOf(
            R.id.llLive to "StreamFragmentActivity:live", R.id.llMovie to "StreamFragmentActivity:movie",
            R.id.llSeries to "CategoryActivity:series", R.id.llRadio to "StreamFragmentActivity:radio",
            R.id.llCatchup to "StreamFragmentActivity:catchup", R.id.llAccount to "AccountInfoActivity:null",
            R.id.ivProfile to "AccountInfoActivity:null", R.id.ivSetting to "NewSettingsActivity:null",
            R.id.llSetting to "NewSettingsActivity:null", R.id.ivRecording to "RecordingActivity:null"
        ).forEach { (id, screen) -> assertEquals(screen, opened(d, id)) }
        // live_type / movieType choose the category screen instead
        AppPreferences.prefs!!.edit().putBoolean("live_type", true).putBoolean("movieType", true).commit()
        // Once live_type and movieType are true, the same tiles start CategoryActivity.
        assertEquals("CategoryActivity:live", opened(d, R.id.llLive))
        assertEquals("CategoryActivity:movie", opened(d, R.id.llMovie))

        val tile = d.findViewById<View>(R.id.llMovie)
        // The listener swaps the tile background between its focused and normal drawables, and
        // assertSame checks identity rather than equal content.
        val focus = tile.onFocusChangeListener as FocusScaleListener
        focus.onFocusChange(tile, true)
        assertSame(focus.focused, tile.background)
        focus.onFocusChange(tile, false)
        assertSame(focus.normal, tile.background)
    }

    @Test
    fun backAsksBeforeLeaving() {
        val d = dashboard()
        // Choosing negative in the exit dialog keeps the dashboard open; choosing positive
        // finishes it.
        d.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_negative).performClick()
        assertFalse(d.isFinishing)
        d.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()
        assertTrue(d.isFinishing)
    }

    @Test
    fun updateClearsTheStoreAndLoadsItAgain() {
        val first = Robolectric.buildActivity(ImportActivity::class.java).setup().get()
        // Fills the store first so the update has something to clear.
        Provider.waitFor { first.isFinishing }
        val d = dashboard()
        d.findViewById<View>(R.id.ivUpdate).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        // The movies are already gone right after the confirm click, before any reload.
        assertTrue(PlaylistDatabase(d).getStreams("movie", ALL_CATEGORY).isEmpty())
        assertTrue(d.isFinishing)
        val reload = shadowOf(d).nextStartedActivity
        assertEquals(ImportActivity::class.java.name, reload.component!!.className)
        // Runs the import from the exact intent the dashboard started.
        val again = Robolectric.buildActivity(ImportActivity::class.java, reload).setup().get()
        Provider.waitFor { again.isFinishing }
        // After the reload the store again holds the provider's 3 movies.
        assertEquals(3, PlaylistDatabase(d).getStreams("movie", ALL_CATEGORY).size)
    }

    @Test
    fun accountInfoShowsTheProvidersAnswer() {
        val a = Robolectric.buildActivity(AccountInfoActivity::class.java).setup().get()
        fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
        // The account data comes over the network, so the test waits for the username to appear.
        Provider.waitFor { text(R.id.tv_username) == "demo" }
        assertEquals("Active", text(R.id.tv_status))
        assertEquals("0 / 1", text(R.id.tv_connections))
        // the demo account expires in 30 days
        val expiry = Date(System.currentTimeMillis() + 30 * 86_400_000L)
        // 86,400,000 ms is one day; the expected date is formatted with the default locale to
        // match the screen.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(expiry), text(R.id.tv_expiry))
    }
}

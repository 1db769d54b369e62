/*
 * Drives the catch-up screen, the XMLTV guide import and the guide settings screen under
 * Robolectric, against the Provider server and signed in as demo/demo. Each test writes the
 * sign-in preferences through signIn, builds the activity, and then waits with Provider.waitFor
 * until background work appears in the views or in the next started activity. The catch-up test
 * runs ImportActivity first, so the channel store is filled before CatchUpActivity reads it. The
 * recreate test points the URL at a raw ServerSocket and answers it by hand, so it can count how
 * many guide downloads each screen starts.
 */
package com.velbevel.devplayer.activities

import android.database.DatabaseUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.DialogHelper
import app.data.CredentialPrefs
import app.data.PlaylistDatabase
import app.prefs.AppPreferences
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.player.ExternalVideoPlayerActivity
import com.velbevel.swordsiptv.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.Provider
import utils.DateUtils
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException

/** Catch-up of archived programmes, the EPG import from XMLTV and the EPG settings, against the stubs/ provider. */
@RunWith(RobolectricTestRunner::class)
class CatchUpEpgTest {

    /** What the Xtream login writes for demo/demo. */
    private fun signIn() {
        // commit writes synchronously, so the url and credentials are stored before any activity
        // is built.
        CredentialPrefs.prefs!!.edit().putString("url", Provider.url).putString("username", "demo")
            .putString("password", "demo").commit()
        // Credentials and login flags live in two separate stores, CredentialPrefs and
        // AppPreferences, so both must be written.
        AppPreferences.editor!!.putString("login_type", "xtream code api").putBoolean("userLogin", true).commit()
    }

    /**
     * With a null id no stream_id extra is added and the screen starts on its channel list;
     * catchUp("102") opens that channel directly.
     */
    private fun catchUp(id: String? = null) = Robolectric.buildActivity(
        CatchUpActivity::class.java,
        android.content.Intent().apply { id?.let { putExtra("stream_id", it) } }
    ).setup().get()

    /**
     * Idles the main looper first so pending adapter changes are laid out; otherwise
     * findViewHolderForAdapterPosition can return null and the !! throws.
     */
    private fun RecyclerView.click(position: Int) {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * A progress bar that has gone GONE is the only sign of a finished load that these tests read,
     * so the waits pair it with other conditions.
     */
    private fun loaded(act: CatchUpActivity) = act.findViewById<View>(R.id.progressBar).visibility == View.GONE

    @Test
    fun catchUpListsArchiveChannelsChangesDateAndPlaysFromTheTimeshiftUrl() {
        signIn()
        // Imports the provider first so catch-up has channels; the import counts as done once it
        // starts its next screen.
        val importer = Robolectric.buildActivity(ImportActivity::class.java).setup().get()
        Provider.waitFor { shadowOf(importer).nextStartedActivity != null }

        val act = catchUp()
        val channels = act.findViewById<RecyclerView>(R.id.rvChannels)
        // Of the imported channels only one is listed here, and the click below is expected to
        // select stream 101.
        assertEquals(1, channels.adapter!!.itemCount)
        channels.click(0)
        // Waits on both the selected id and the finished load, because the progress bar may
        // already be GONE before the click's load begins.
        Provider.waitFor { act.streamId == "101" && loaded(act) }
        assertTrue(act.catchUpList.isNotEmpty() && act.catchUpList.all { it.hasArchive == 1 })
        // There must be at least two dates to choose from, and the screen opens on the last entry
        // of dateList.
        assertTrue(act.dateList.size >= 2)
        val date = act.findViewById<TextView>(R.id.tvDate)
        assertEquals(act.dateList.last(), date.text.toString())

        date.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val dates = dialog.findViewById<ListView>(R.id.lvDates)
        // Choosing row 0 must set the label to the first date and dismiss the dialog.
        dates.performItemClick(null, 0, 0)
        assertEquals(act.dateList.first(), date.text.toString())
        assertFalse(dialog.isShowing)

        val programmes = act.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(programmes.adapter!!.itemCount > 0)
        programmes.click(0)
        // In the default 12-hour time format ("hh:mm a").
        val time = programmes.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_time).text.toString()
        // The text is passed as the failure message so a mismatch shows it; for example "09:00 PM
        // - 10:00 PM" matches.
        assertTrue(time, time.matches(Regex("\\d\\d:\\d\\d [AP]M - \\d\\d:\\d\\d [AP]M")))
        val play = shadowOf(act).nextStartedActivity
        assertEquals(ExternalVideoPlayerActivity::class.java.name, play.component!!.className)
        val url = play.getStringExtra("url")!!
        // Only the prefix (provider base, timeshift, demo credentials) and the suffix (stream id
        // with .ts) are checked; the segments between them vary.
        assertTrue(url, url.startsWith("${Provider.url}timeshift/demo/demo/") && url.endsWith("/101.ts"))
        // Fetching the URL proves the provider actually serves it, not just that it has the right
        // shape.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { assertEquals(200, it.code) }

        act.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(act.isFinishing)
    }

    @Test
    fun channelWithoutArchiveShowsTheEmptyState() {
        signIn()
        // Channel 102 has no archived programmes.
        val act = catchUp("102")
        Provider.waitFor { loaded(act) }
        // With an empty list the no-data view shows and the date label is hidden.
        assertTrue(act.catchUpList.isEmpty())
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.tvNoData).visibility)
        assertEquals(View.GONE, act.findViewById<View>(R.id.tvDate).visibility)
    }

    @Test
    fun epgImportStoresTheXmltvAndOpensTheDashboard() {
        signIn()
        val act = Robolectric.buildActivity(ImportEPGActivity::class.java).setup().get()
        // The import is finished once the dashboard is started.
        Provider.waitFor { shadowOf(act).nextStartedActivity?.component?.className == NewDashboardActivity::class.java.name }
        assertEquals("completed", act.findViewById<TextView>(R.id.tvEPGStatus).text.toString())
        // Today's date is compared through the same DateUtils call, so the stored format is not
        // fixed here.
        assertEquals(DateUtils.getCurrentDate(), AppPreferences.prefs!!.getString("epgdataloadeddate", ""))
        // where is appended to the SQL as written; only the channel id is bound as an argument.
        fun count(channel: String, where: String = "") = DatabaseUtils.longForQuery(PlaylistDatabase(act).readableDatabase,
            "SELECT COUNT(*) FROM epg WHERE channel_id = ?$where", arrayOf(channel))
        // Every news.demo row has a non-empty title and a start before its stop, because the
        // filtered count equals the full count, and there are more than 24 of them.
        assertTrue(count("news.demo") > 24 && count("news.demo") == count("news.demo", " AND title <> '' AND start < stop"))
        assertTrue(count("world.demo") > 0)
    }

    @Test
    fun epgImportRecreatedMidDownloadDownloadsOnceAndALeftImportReportsNothing() {
        signIn()
        // Port 0 takes a free port, and the 5 s accept timeout keeps a request that never arrives
        // from hanging the test.
        val held = ServerSocket(0).apply { soTimeout = 5000 }
        CredentialPrefs.prefs!!.edit().putString("url", "http://127.0.0.1:${held.localPort}/").commit()
        // Reads header lines up to the blank line or the end of the stream, then sends the 5-byte
        // document <tv/>, which exactly matches Content-Length 5.
        fun answer(s: Socket) = s.use { // an empty guide: the import ends as failed
            val request = it.getInputStream().bufferedReader()
            while (!request.readLine().isNullOrEmpty()) Unit
            it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\n<tv/>".toByteArray())
        }
        val screen = Robolectric.buildActivity(ImportEPGActivity::class.java).setup()
        // Holds the first download open without answering it, so the recreate happens in the
        // middle of it.
        val download = held.accept()
        screen.recreate()
        // A second accept within 500 ms must time out, meaning the recreated screen started no new
        // download.
        held.soTimeout = 500
        assertThrows(SocketTimeoutException::class.java) { held.accept() }
        answer(download)
        // screen.get() is the recreated instance, so the finished download has to reach the new
        // activity.
        Provider.waitFor { shadowOf(screen.get()).nextStartedActivity?.component?.className == NewDashboardActivity::class.java.name }

        // A new screen starts a download and is destroyed before its reply arrives.
        val left = Robolectric.buildActivity(ImportEPGActivity::class.java).setup()
        held.soTimeout = 5000
        val second = held.accept()
        left.pause().stop().destroy()
        val toasts = ShadowToast.shownToastCount()
        answer(second)
        // The sleep gives the background reply time to land, and idling runs anything it posted;
        // the toast count must not change.
        Thread.sleep(500)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun epgSettingsAreStoredAndReadWhereTheEpgIsShown() {
        val act = Robolectric.buildActivity(EPGSettingsActivity::class.java).setup().get()
        val hide = act.findViewById<CompoundButton>(R.id.switchHideEpg)
        val programme = listOf(EpgListing().apply { start = "2026-01-01 10:00:00"; end = "2026-01-01 11:00:00"; title = "News" })
        fun shown(): RecyclerView {
            // Shows the guide dialog with this one programme and returns the dialog's list.
            DialogHelper.showEpgDialog(act, programme)
            return ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        }

        // Switching hide on stores hideEpg and empties the dialog's list; the second click turns
        // it off again.
        hide.performClick()
        assertTrue(AppPreferences.prefs!!.getBoolean("hideEpg", false))
        assertEquals(0, shown().adapter!!.itemCount)
        hide.performClick()
        assertFalse(AppPreferences.prefs!!.getBoolean("hideEpg", true))

        act.findViewById<Spinner>(R.id.spinnerTimeShift).setSelection(14) // +2 hours
        // Idling delivers the spinner's selection callback, which stores epg_time_shift.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(2, AppPreferences.prefs!!.getInt("epg_time_shift", 0))
        val list = shown()
        // Measure and layout create the view holder that is read below.
        list.measure(1000, 1000); list.layout(0, 0, 1000, 1000)
        val time = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_time)
        // Both times are shifted by the stored 2 hours and compared through DateUtils.toLocalTime
        // with the same shift.
        assertEquals(DateUtils.toLocalTime(programme[0].start, 2) + " - " + DateUtils.toLocalTime(programme[0].end, 2), time.text.toString())
        // A new settings screen reads the stored shift back and selects "+2".
        assertEquals(Robolectric.buildActivity(EPGSettingsActivity::class.java).setup().get()
            .findViewById<Spinner>(R.id.spinnerTimeShift).selectedItem, "+2")
    }
}

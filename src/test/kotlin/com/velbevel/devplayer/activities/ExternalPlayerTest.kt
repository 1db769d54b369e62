/*
 * Checks how streams reach outside video players: scanning the installed apps, adding and choosing
 * one, and the "vlc" and "mx" types with their install offer. Packages are faked with
 * Robolectric's shadow package manager; install registers a package and, when given an activity, a
 * VIEW filter for file and http video data. open builds each started intent into a live activity,
 * and that activity's own next started intent shows what would go out to the player. The store is
 * imported before each test so a movie can be played.
 */
package com.velbevel.devplayer.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.auth.StreamLauncher
import app.data.CredentialPrefs
import app.data.PlaylistDatabase
import com.velbevel.swordsiptv.R
import fragments.ALL_CATEGORY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.Provider

/** External players (scan, add, choose, play) and MX / VLC. */
@RunWith(RobolectricTestRunner::class)
class ExternalPlayerTest {
    private lateinit var host: Activity
    /**
     * A live stream URL that is only passed along and compared, never fetched.
     */
    private val url = "http://127.0.0.1/live/demo/demo/101.m3u8"

    @Before
    fun importFromServer() {
        CredentialPrefs.prefs!!.edit().putString("url", Provider.url)
            .putString("username", "demo").putString("password", "demo").commit()
        val import = Robolectric.buildActivity(ImportActivity::class.java).setup().get()
        Provider.waitFor { shadowOf(import).nextStartedActivity != null }
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Runs the work posted to the main looper before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Installs [pkg]; with [activity], a screen that opens videos. */
    private fun install(pkg: String, label: String, activity: String? = null) {
        val pm = shadowOf(host.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        // Without an activity the package is installed, but nothing in it handles VIEW intents.
        if (activity == null) return
        val cn = ComponentName(pkg, activity)
        pm.addActivityIfNotPresent(cn)
        // Matches the VIEW intents for video over file or http, so the package can open the stream
        // URLs.
        pm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("file"); addDataScheme("http"); addDataType("video/*")
        })
    }

    private fun open(intent: Intent): Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className)
        .asSubclass(Activity::class.java), intent).setup().get().also { idle() }

    @Test
    fun scannedPlayerIsAddedChosenAndStartedWithUrl() {
        install("org.fake.video", "Fake Video", "org.fake.video.Play")
        val scan = Robolectric.buildActivity(ShowExternalPlayerListActivity::class.java).setup().get()
        // The scan runs in the background; a non-null adapter marks it as done.
        Provider.waitFor { scan.adapter != null }
        val rv = scan.findViewById<RecyclerView>(R.id.recyclerView)
        // Only the fake package, which handles video, is listed.
        assertEquals(listOf("org.fake.video"), scan.filteredApps!!.map { it.packageName })
        rv.measure(1000, 2000)
        rv.layout(0, 0, 1000, 2000)
        rv.getChildAt(0).performClick()
        // Confirming the dialog adds the player, shows the player_added toast and starts the
        // players screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        idle()
        assertEquals(scan.getString(R.string.player_added), ShadowToast.getTextOfLatestToast())
        val added = open(shadowOf(scan).nextStartedActivity)
        // The added player is listed by its label.
        assertEquals("Fake Video", added.findViewById<ListView>(R.id.lv_players).adapter.getItem(0))

        val sp = Robolectric.buildActivity(PlayerSelectionActivity::class.java).setup().get().findViewById<Spinner>(R.id.sp_movie)
        sp.setSelection(2)
        // The listener is called by hand with position 2, the same position setSelection chose.
        sp.onItemSelectedListener!!.onItemSelected(sp, null, 2, 2)
        StreamLauncher.playStream(host, PlaylistDatabase(host).getStreams("movie", ALL_CATEGORY).first { it.name == "Night Chase" }, "10", "movie")
        // Playing goes through an intermediate screen, whose own started intent is read next.
        val play = open(shadowOf(host).nextStartedActivity)
        val view = shadowOf(play).nextStartedActivity
        // That intent targets the chosen package with the movie URL: the provider base,
        // movie/demo/demo/, then stream 201 with .mp4.
        assertEquals("org.fake.video" to "${Provider.url}movie/demo/demo/201.mp4", view.`package` to view.dataString)

        val missing = open(Intent(host, PlayExternalPlayerActivity::class.java).putExtra("url", url)
            .putExtra("package_name", "org.gone.player").putExtra("app_name", "Gone Player"))
        // An uninstalled package starts nothing and shows the not-installed toast with the app
        // name.
        assertNull(shadowOf(missing).nextStartedActivity)
        assertEquals(host.getString(R.string.app_not_installed, "Gone Player"), ShadowToast.getTextOfLatestToast())
    }

    private fun external(type: String): Activity {
        // Goes through an intermediate screen built by open, which is returned.
        StreamLauncher.openExternalPlayer(host, url, type)
        return open(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun mxVlcStartInstalledAppWithUrlOrOfferInstall() {
        val missing = external("vlc")
        // When the "vlc" package is missing, an offer dialog appears instead of a start.
        val offer = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(host.getString(R.string.alert_vlc_player), shadowOf(offer).message.toString())
        assertNull(shadowOf(missing).nextStartedActivity)
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Accepting the offer opens the market page for that package.
        assertEquals("market://details?id=org.videolan.vlc", shadowOf(missing).nextStartedActivity.dataString)

        install("org.videolan.vlc", "VLC", "org.videolan.vlc.StartActivity")
        val vlc = shadowOf(external("vlc")).nextStartedActivity
        // Once installed, the stream goes to that package with the URL as its data.
        assertEquals("org.videolan.vlc" to url, vlc.`package` to vlc.dataString)

        install("com.mxtech.videoplayer.ad", "MX Player")
        val mx = shadowOf(external("mx")).nextStartedActivity
        // For "mx" the intent names the player's ActivityScreen class outright, so no VIEW filter
        // is needed.
        assertEquals("com.mxtech.videoplayer.ad.ActivityScreen" to url, mx.component!!.className to mx.dataString)
    }
}

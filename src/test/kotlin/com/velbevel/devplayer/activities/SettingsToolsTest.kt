/*
 * Exercises the settings tools that touch files, the network or the version check. These are
 * backup and restore through a document picker, the speed test against the stub provider and
 * against an unreachable address, and the update screen against a second server that reports a
 * newer version. Each test writes the provider URL through signIn before opening a screen, and
 * uses Provider.waitFor for work that finishes off the main thread. The picker is answered by
 * feeding a file URI back as the activity result, so no real document UI is involved.
 */
package com.velbevel.devplayer.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.auth.OnlineVersionObserver
import app.data.CredentialPrefs
import app.data.PlaylistDatabase
import app.prefs.AppPreferences
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R
import fragments.FAVOURITE_CATEGORY
import fragments.loadStreams
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.ProviderServer
import testutil.Provider
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/** Backup/restore, speed test, update check against the stubs/ server. */
@RunWith(RobolectricTestRunner::class)
class SettingsToolsTest {
    private val prefs get() = AppPreferences.prefs!!
    /**
     * Writes only the url key, leaving username and password as already stored; commit makes it
     * visible before the next screen opens.
     */
    private fun signIn(url: String = Provider.url) = CredentialPrefs.prefs!!.edit().putString("url", url).commit()

    /**
     * The intent action tells BackUpActivity whether to back up or restore; other screens get an
     * intent with a null action.
     */
    private inline fun <reified T : Activity> open(action: String? = null) =
        Robolectric.buildActivity(T::class.java, Intent(action)).setup().get()

    private fun back(a: Activity) = a.findViewById<View>(R.id.ivBack).performClick().also { assertTrue(a.isFinishing) }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Clicks backup/restore and answers the picker with [file]. */
    private fun pick(action: String, file: File, pickerAction: String): BackUpActivity {
        val a = open<BackUpActivity>(action)
        a.findViewById<View>(R.id.btn_positive).performClick()
        // The picker is launched for a result; the test reads that request back and answers it
        // with RESULT_OK and the file's URI, as a document picker would.
        val picker = shadowOf(a).nextStartedActivityForResult.intent
        // Backup must ask to create a document, restore to open one.
        assertEquals(pickerAction, picker.action)
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return a
    }

    @Test
    fun backupAndRestoreAndABadFile() {
        val db = PlaylistDatabase.getInstance()
        db.insert(arrayListOf(StreamDataModel().apply { streamId = "201"; streamType = "movie"; name = "Night Chase" }), "favourite", false)
        // Theme 3 is a marker that the backup should carry and a good restore should bring back.
        prefs.edit().putInt("themes", 3).commit()
        val file = File.createTempFile("backup", ".dev")
        pick("BackUp", file, Intent.ACTION_CREATE_DOCUMENT)
        // The backup is written asynchronously; the test waits until the favourite's name appears
        // in the file.
        Provider.waitFor { file.readText().contains("Night Chase") }

        // State is changed after the backup: theme 5 and no favourite, so only a successful
        // restore can bring back 3 and the favourite.
        prefs.edit().putInt("themes", 5).commit()
        db.removeItems("201", "movie", "favourite")
        // Content that is not a backup must be refused without changing anything.
        val bad = File.createTempFile("bad", ".dev").apply { writeText("not a backup") }
        val failed = pick("restore", bad, Intent.ACTION_GET_CONTENT)
        // Loading the favourites once before the restores fills the cache, so the final check
        // shows a good restore refreshes it instead of leaving the stale empty list.
        val favourites = { loadStreams(failed, "movie", FAVOURITE_CATEGORY).map { it.name } }
        favourites() // now cached
        Provider.waitFor { ShadowToast.getTextOfLatestToast() == failed.getString(R.string.unable_to_restore) }
        // A failed restore keeps the screen open and the theme at 5.
        assertFalse(failed.isFinishing)
        assertEquals(5, prefs.getInt("themes", 0))

        val restored = pick("restore", file, Intent.ACTION_GET_CONTENT)
        Provider.waitFor { restored.isFinishing }
        // A successful restore finishes the screen with RESULT_OK and brings back theme 3 and the
        // favourite, both in the database and in the cached list.
        assertEquals(Activity.RESULT_OK, shadowOf(restored).resultCode)
        assertEquals(3, prefs.getInt("themes", 0))
        assertEquals(listOf("Night Chase"), db.getItems("favourite", "movie").map { it.name })
        assertEquals(listOf("Night Chase"), favourites())
    }

    @Test
    fun speedTestAgainstTheServer() {
        signIn()
        val a = open<SpeedTestActivity>()
        val button = a.findViewById<Button>(R.id.test_button)
        // The last upload figure is the final result; a live sample would move the needle after it.
        var needleAtLastUpload: Any? = null
        // Each change of the upload text records the needle animation current at that moment; if a
        // later sample replaced the animation, assertSame would fail.
        a.findViewById<TextView>(R.id.uploadTextView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { needleAtLastUpload = a.needleAnimation }
        })
        button.performClick()
        // The button is disabled while the test runs, so its being enabled again marks the end of
        // the run.
        Provider.waitFor(60) { button.isEnabled }
        assertSame(a.needleAnimation, needleAtLastUpload)
        assertEquals(a.getString(R.string.restart_test), button.text.toString())
        assertTrue(text(a, R.id.pingTextView).endsWith(" ms") && text(a, R.id.downloadTextView).endsWith(" Mbps"))
        // Each of the three result rows must have gained at least one child view.
        assertTrue(listOf(R.id.ping, R.id.download, R.id.upload).all { a.findViewById<LinearLayout>(it).childCount > 0 })
        assertTrue(a.needleAnimation != null && text(a, R.id.uploadTextView).endsWith(" Mbps"))
        // Speed-to-angle mapping, as asserted: 0.5 → 15, 5 → 60, 20 → 120, 40 → 165, 100 → 240,
        // and 101 also → 240, so speeds above 100 stay at the end of the scale.
        assertEquals(listOf(15, 60, 120, 165, 240, 240), listOf(0.5, 5.0, 20.0, 40.0, 100.0, 101.0).map { a.speedToAngle(it) })
        back(a)
    }

    @Test
    fun speedTestWithoutServer() {
        // Nothing answers on port 1 of the loopback address, so the server list cannot be fetched.
        signIn("http://127.0.0.1:1/")
        val a = open<SpeedTestActivity>()
        val button = a.findViewById<Button>(R.id.test_button)
        button.performClick()
        // 600 × Thread.sleep(100) waiting for the server list
        Provider.waitFor(75) { button.isEnabled }
        assertEquals(a.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast())
        assertEquals(a.getString(R.string.restart_test), button.text.toString())
        // After the failure no speed thread is left behind.
        assertNull(a.speedThread)
    }

    @Test
    fun speedTestWithEveryServerExcludedEndsWithANotice() {
        signIn()
        val a = open<SpeedTestActivity>()
        // With these sponsors excluded no server remains, so the run must end with the no-server
        // toast.
        a.excludedSponsors!!.addAll(listOf("Local Test A", "Local Test B"))
        val button = a.findViewById<Button>(R.id.test_button)
        button.performClick()
        Provider.waitFor(20) { button.isEnabled }
        assertEquals(a.getString(R.string.no_server_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun updateCheckEqualAndNewerVersion() {
        signIn()
        val a = open<AppUpdateActivity>()
        // The progress bar being gone marks the end of the version check.
        Provider.waitFor { a.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertEquals(a.getString(R.string.you_are_up_to_date), text(a, R.id.text_title))
        assertEquals("You have the latest version v1.0", text(a, R.id.text_description))
        // The installed version, not "1.0", is what an online version is compared with.
        OnlineVersionObserver("1.2", a).onNext("1.2")
        assertEquals("You have the latest version v1.2", text(a, R.id.text_description))

        // A copy of the stub data with the version raised to 1.2 is served by a second server on
        // port 0, which lets the system choose a free port and leaves the first server's data
        // unchanged.
        val newer = Files.readString(Path.of("stubs/server/provider-data.json")).replace("{\"version\": \"1.0\"", "{\"version\": \"1.2\"")
        val copy = Files.writeString(Files.createTempFile("provider", ".json"), newer)
        val server = ProviderServer.start(copy, 0)
        val url = "http://127.0.0.1:${server.address.port}/"
        // Pointing the stored url at the new server makes the next check read version 1.2.
        signIn(url)
        a.findViewById<View>(R.id.btn_positive).performClick()
        Provider.waitFor { text(a, R.id.text_title) == a.getString(R.string.new_update_available) }
        assertTrue(text(a, R.id.text_description).startsWith("V1.2 "))
        // When an update exists, the positive button becomes Update; clicking it starts a VIEW
        // intent for the APK path on that server.
        assertEquals(a.getString(R.string.update), text(a, R.id.btn_positive))
        a.findViewById<View>(R.id.btn_positive).performClick()
        val open = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to url + "update/player.apk", open.action to open.dataString)
        // The extra server is stopped so its port is released.
        server.stop(0)
        back(a)
    }
}

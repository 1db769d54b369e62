/*
 * Robolectric tests for the local video browser started from the welcome screen. They put files
 * under the emulated external storage root, grant or withhold READ_MEDIA_VIDEO, and check the file
 * list, the empty state and the hand-off to the file player. startLocalMedia walks from Welcome to
 * MainActivity and presses start, and the player test follows the started intent into
 * FilePlayerActivity to check the loaded item and the seek overlay. The last test stores a
 * preference before it builds Welcome.
 */
package com.velbevel.ndplayer.activities

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import app.config.AppConfig
import app.prefs.AppPreferences
import com.velbevel.devplayer.activities.WelcomeActivity
import com.velbevel.ndplayer.player.FilePlayerActivity
import com.velbevel.swordsiptv.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Welcome's "local media" lists the device's video files and plays one in FilePlayerActivity. */
@RunWith(RobolectricTestRunner::class)
class LocalMediaTest {
    /**
     * A getter, so each use asks Environment for the directory again instead of keeping one from
     * an earlier test.
     */
    private val root get() = Environment.getExternalStorageDirectory()

    @Before
    fun notStartedYet() {
        // AppConfig.startMode is held on the class and would otherwise carry over from an earlier
        // test, so it is set to 0 before each one.
        AppConfig.startMode = 0
    }

    /** Clicks Welcome's "local media", opens the screen it starts and clicks its "start". */
    private fun startLocalMedia(): MainActivity {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<Button>(R.id.tv_local_media).performClick()
        // The local media button must start MainActivity, and that intent is used to build the
        // screen.
        val intent = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        val media = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Pressing start triggers the permission check and the file scan that the tests then
        // inspect.
        media.findViewById<Button>(R.id.btn_start).performClick()
        return media
    }

    /**
     * Grants the permission on the shadow application; without this grant, start requests the
     * permission instead.
     */
    private fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)

    @Test
    fun videoFilesAreListedAndOnePlaysWithSeek() {
        // Two videos at different depths and with differently cased extensions, plus a text file
        // that must be left out: the scan has to reach the nested file and accept MKV in upper
        // case.
        File(root, "Movies").mkdirs()
        File(root, "Movies/holiday.mp4").writeBytes(ByteArray(188))
        File(root, "clip.MKV").writeBytes(ByteArray(188))
        File(root, "notes.txt").writeText("not a video")
        grant()
        val media = startLocalMedia()

        val list = media.findViewById<ListView>(R.id.lv_files)
        // Only bare file names are listed, clip.MKV before holiday.mp4, and notes.txt is absent.
        assertEquals(listOf("clip.MKV", "holiday.mp4"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, media.findViewById<View>(R.id.tv_empty).visibility)
        assertEquals(View.GONE, media.findViewById<View>(R.id.btn_start).visibility)

        // Position 1 is holiday.mp4, and the view passed is null, so the click has to pick the
        // file by position alone.
        list.performItemClick(null, 1, 1)
        val play = shadowOf(media).nextStartedActivity
        assertEquals(FilePlayerActivity::class.java.name, play.component!!.className)
        val player = Robolectric.buildActivity(FilePlayerActivity::class.java, play).setup().get()
        val video = File(root, "Movies/holiday.mp4")
        // The player must load the nested file's URI, which ties the list position to the right
        // file.
        assertEquals(Uri.fromFile(video), player.player!!.currentMediaItem!!.localConfiguration!!.uri)
        assertEquals("holiday.mp4", player.findViewById<TextView>(R.id.tv_title).text.toString())

        // Right seeks +10 s (SwitchRunnable 4) and shows the overlay; it hides 3 s later (ActivityRunnable 7).
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        // seekIncrement holds the step of the last key, 10 000 ms, which is shown as "+10s".
        assertEquals(10_000L, player.seekIncrement)
        assertEquals("+10s", player.findViewById<TextView>(R.id.tv_seek).text.toString())
        val overlay = player.findViewById<View>(R.id.ll_seek_overlay)
        assertEquals(View.VISIBLE, overlay.visibility)
        // idleFor moves the paused main looper's clock forward, so the delayed hide runs without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun withoutFilesStartAsksForPermissionThenShowsTheEmptyState() {
        File(root, "readme.txt").writeText("no videos here")
        val media = startLocalMedia()
        // Without the grant, start only requests READ_MEDIA_VIDEO and leaves the empty-state text
        // hidden.
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, shadowOf(media).lastRequestedPermission.requestedPermissions[0])
        assertEquals(View.GONE, media.findViewById<View>(R.id.tv_empty).visibility)

        grant()
        // The permission result is delivered by hand, after grant, so a permission check made
        // inside the callback also succeeds.
        media.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_MEDIA_VIDEO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Only readme.txt exists, so the scan finds nothing: the empty text shows, and the list is
        // hidden and has no items.
        assertEquals(View.VISIBLE, media.findViewById<View>(R.id.tv_empty).visibility)
        assertEquals(View.GONE, media.findViewById<View>(R.id.lv_files).visibility)
        assertEquals(0, media.findViewById<ListView>(R.id.lv_files).adapter.count)
    }

    @Test
    fun welcomeHidesLocalMediaWhenDisabled() {
        // commit writes synchronously, so the flag is stored before Welcome reads it during setup.
        AppPreferences.prefs!!.edit().putBoolean("localMediaDisabled", true).commit()
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertEquals(View.GONE, welcome.findViewById<View>(R.id.tv_local_media).visibility)
    }
}

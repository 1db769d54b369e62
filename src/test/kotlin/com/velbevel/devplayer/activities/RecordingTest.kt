/*
 * Covers recording a live channel into the Recording folder and the screen that lists recordings.
 * record opens the recording dialog, through DialogHelper by default or through the given action,
 * fills in the name and the minutes, and presses Start; a dialog that has closed means the input
 * was accepted. Progress is read from the recording_current_status preference, which is
 * "processing" while a recording runs and "completed" when it ends. host is a RecordingActivity
 * that is only built the first time it is used.
 */
package com.velbevel.devplayer.activities

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.auth.DialogHelper
import app.data.CredentialPrefs
import app.data.PlaylistDatabase
import app.prefs.AppPreferences
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.ndplayer.player.FilePlayerActivity
import com.velbevel.swordsiptv.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.Provider
import java.io.File
import java.net.URL

/** Recording a live channel from the stubs/ provider into the Recording folder, and the recordings list. */
@RunWith(RobolectricTestRunner::class)
class RecordingTest {

    /**
     * Recomputed on every access from the external storage directory.
     */
    private val folder get() = File(Environment.getExternalStorageDirectory(), "Recording")
    private val host by lazy { Robolectric.buildActivity(RecordingActivity::class.java).setup().get() }
    /**
     * Live channel 101, which the provider serves as demo/demo/101.
     */
    private val channel = StreamDataModel().apply { streamType = "live"; streamIdOrUrl = "101"; name = "Demo News" }

    /** Opens the recording dialog of [channel] (by [open]), fills it and clicks Start. */
    private fun record(name: String, minutes: String, open: () -> Unit = { DialogHelper.showRecordingDialog(host, channel) }): Dialog {
        open()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_file_name).setText(name)
        dialog.findViewById<EditText>(R.id.et_duration).setText(minutes)
        dialog.findViewById<Button>(R.id.btn_positive).performClick()
        return dialog
    }

    /**
     * Empty when no recording has been started.
     */
    private fun status() = AppPreferences.prefs!!.getString("recording_current_status", "")

    @Test
    fun recordingWritesTheStreamToTheFileAndRefusesASecondWhileRunning() {
        CredentialPrefs.prefs!!.edit().putString("url", Provider.url).putString("username", "demo")
            .putString("password", "demo").commit()
        // The first recording is accepted and enters "processing".
        assertFalse(record("news", "1").isShowing)
        assertEquals("processing", status())
        // A second recording while one is running keeps its dialog open and shows a toast.
        assertTrue(record("other", "1").isShowing)
        assertEquals("Recording is already in progress", ShadowToast.getTextOfLatestToast())

        Provider.waitFor { status() == "completed" }
        assertEquals("Recording completed", ShadowToast.getTextOfLatestToast())
        // The recorded file must hold exactly the bytes that a direct read of the stream returns.
        val expected = URL("${Provider.url}demo/demo/101").readBytes()
        assertTrue(expected.isNotEmpty())
        assertArrayEquals(expected, File(folder, "news.ts").readBytes())
        // The refused recording left no file.
        assertFalse(File(folder, "other.ts").exists())

        // Once it has ended, a new one starts.
        assertFalse(record("other", "1").isShowing)
        // The second run also completes with a non-empty file.
        Provider.waitFor { status() == "completed" }
        assertTrue(File(folder, "other.ts").length() > 0)
    }

    @Test
    fun liveListMenuAsksForStorageThenRecords() {
        CredentialPrefs.prefs!!.edit().putString("url", Provider.url).putString("username", "demo")
            .putString("password", "demo").commit()
        // Stores the channel so the live list has exactly one row.
        PlaylistDatabase(host).insert(arrayListOf(channel), "live", false)
        val live = Robolectric.buildActivity(StreamFragmentActivity::class.java, Intent().putExtra("type", "live")).setup().get()
        val rows = live.findViewById<RecyclerView>(R.id.recyclerView)
        Provider.waitFor { rows.adapter?.itemCount == 1 }
        // measure(0, 0) passes UNSPECIFIED specs, and the layout then places the row.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        // Searches depth first for the first ListView under v, or returns null when there is none.
        fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        fun recording() {
            rows.getChildAt(0).performLongClick()
            // The context menu is the last window added; its entry with id R.id.recording is found
            // by item id rather than by position.
            val menu = find(WindowManagerGlobal.getInstance().windowViews.last())!!
            menu.performItemClick(null, (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == R.id.recording }, 0)
        }
        recording()
        // The first attempt only asks for storage permission.
        assertTrue(Manifest.permission.READ_EXTERNAL_STORAGE in shadowOf(live).lastRequestedPermission.requestedPermissions)
        shadowOf(live.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Once the permission is granted, the same menu entry opens the recording dialog, which
        // accepts the input.
        assertFalse(record("live", "1") { recording() }.isShowing)
        Provider.waitFor { status() == "completed" }
        assertTrue(File(folder, "live.ts").length() > 0)
    }

    @Test
    fun recordingRefusesAnEmptyNameOrDuration() {
        // A blank name and an empty duration are each refused, and the required error goes on the
        // field at fault.
        for ((name, minutes, field) in listOf(Triple(" ", "5", R.id.et_file_name), Triple("news", "", R.id.et_duration))) {
            val dialog = record(name, minutes)
            assertTrue(dialog.isShowing)
            assertEquals(host.getString(R.string.required), dialog.findViewById<EditText>(field).error)
        }
        // Neither attempt started a recording or wrote a file.
        assertEquals("", status())
        assertFalse(File(folder, "news.ts").exists())
    }

    @Test
    fun recordingsListPlaysAndDeletesFiles() {
        folder.mkdirs()
        // Two one-byte files in the folder.
        File(folder, "a.ts").writeBytes(byteArrayOf(1))
        File(folder, "b.ts").writeBytes(byteArrayOf(2))
        // refreshRecordings reads the folder again, and idling lets the list take the new items.
        val list = host.also { it.refreshRecordings() }.findViewById<RecyclerView>(R.id.recyclerView)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, list.adapter!!.itemCount)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val play = shadowOf(host).nextStartedActivity
        assertEquals(FilePlayerActivity::class.java.name, play.component!!.className)
        // A click plays the file through FilePlayerActivity, with a path inside the folder.
        assertTrue(play.getStringExtra("path")!!.startsWith(folder.absolutePath))

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ivMenu).performClick()
        // Confirming through the row menu deletes one file from disk and removes it from the list.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_yes).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, folder.listFiles()!!.size)
        assertEquals(1, list.adapter!!.itemCount)
    }
}

/*
 * Shows local video files. The start button, or startMode 1 at launch, calls proceed. proceed
 * checks the read permission and asks for it when it is missing; once it is held, it walks the
 * whole external storage for files with a video extension. files backs the list view, so a tap
 * opens the player with the path at that position. The permission answer calls proceed again.
 */
package com.velbevel.ndplayer.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.ActionClickListener
import app.config.AppConfig
import com.velbevel.ndplayer.player.FilePlayerActivity
import com.velbevel.swordsiptv.R
import java.io.File

/** Local media: after "start", lists the device's video files; one plays in FilePlayerActivity. */
class MainActivity : AppCompatActivity() {
    /**
     * Kept in the same order as the list rows, so a tapped position indexes straight into it.
     */
    private var files: List<File> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_media)
        // Any id outside ActionClickListener's numbered cases reaches its default case: start.
        findViewById<Button>(R.id.btn_start).setOnClickListener(ActionClickListener(this, START_ACTION))
        findViewById<ListView>(R.id.lv_files).setOnItemClickListener { _, _, pos, _ ->
            startActivity(Intent(this, FilePlayerActivity::class.java).putExtra("path", files[pos].absolutePath))
        }
        // Starts listing at launch only in start mode 1; otherwise the user presses start first.
        if (AppConfig.startMode == 1) proceed()
    }

    /** Lists the video files once storage may be read (asking for the permission first). */
    fun proceed() {
        // With any other start mode proceed does nothing, even when the start button calls it.
        if (AppConfig.startMode != 1) return
        // From Android 13 (API 33) the broad storage read permission gave way to per-media ones,
        // so video files need READ_MEDIA_VIDEO there.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_VIDEO else Manifest.permission.READ_EXTERNAL_STORAGE
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            // Uses request code 1, and the answer arrives in onRequestPermissionsResult.
            requestPermissions(arrayOf(permission), 1)
            return
        }
        findViewById<View>(R.id.btn_start).visibility = View.GONE
        // Matches extensions in lower case, so "CLIP.MP4" counts. Sorting is by file name alone,
        // so files with the same name in different folders sit next to each other.
        files = Environment.getExternalStorageDirectory().walkTopDown()
            .filter { it.isFile && it.extension.lowercase() in VIDEO_EXTENSIONS }.sortedBy { it.name }.toList()
        findViewById<ListView>(R.id.lv_files).apply {
            adapter = ArrayAdapter(this@MainActivity, android.R.layout.simple_list_item_1, files.map { it.name })
            // An empty result hides the list and shows tv_empty instead.
            visibility = if (files.isEmpty()) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_empty).visibility = if (files.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result counts, and a denial leaves the start button visible for another
        // try.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) proceed()
    }

    companion object {
        const val START_ACTION = -1
        private val VIDEO_EXTENSIONS = setOf("mp4", "mkv", "avi", "mov", "webm", "3gp", "ts", "flv", "wmv", "m4v")
    }
}

/*
 * Lists the files in the Recording folder at the root of external storage in a RecyclerView,
 * building a new adapter each time the folder is read. Playing a file starts FilePlayerActivity
 * through an activity result launcher handled by ResultObserver. Deleting a file asks for
 * confirmation through DialogHelper and then reads the folder again.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.auth.DialogHelper
import app.callbacks.BaseActivity
import app.callbacks.ResultObserver
import app.interfaces.ConfirmCallback
import com.velbevel.ndplayer.player.FilePlayerActivity
import com.velbevel.swordsiptv.R
import java.io.File

/** The recorded files of the Recording folder: a click plays one, its button deletes it. */
class RecordingActivity : BaseActivity() {

    private lateinit var playLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recording)
        // Registered in onCreate, before the activity is started, as the Activity Result API
        // requires.
        playLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ResultObserver(this, 2))
        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        findViewById<RecyclerView?>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this)
        refreshRecordings()
    }

    /** Lists the files of the Recording folder, newest first. */
    fun refreshRecordings() {
        // listFiles returns null when the folder is missing or unreadable; that becomes an empty
        // list and shows the no-data text. Subfolders are skipped.
        val files = File(Environment.getExternalStorageDirectory(), "Recording").listFiles { f -> f.isFile }
            ?.sortedByDescending { it.lastModified() }.orEmpty()
        findViewById<TextView?>(R.id.tvNoData)?.visibility = if (files.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter on every refresh means a deleted file disappears without any item
        // notifications.
        findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = Adapter(files)
    }

    private inner class Adapter(val files: List<File>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(this@RecordingActivity).inflate(R.layout.item_episode, parent, false)
        ) {}

        override fun getItemCount() = files.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val file = files[position]
            holder.itemView.findViewById<TextView>(R.id.tvName).text = file.name
            holder.itemView.setOnClickListener {
                // The file's absolute path is passed as the extra "path".
                playLauncher.launch(Intent(this@RecordingActivity, FilePlayerActivity::class.java).putExtra("path", file.absolutePath))
            }
            holder.itemView.findViewById<ImageView>(R.id.ivMenu).setOnClickListener {
                DialogHelper.showDeleteDialog(this@RecordingActivity, object : ConfirmCallback {
                    override fun onConfirm() {
                        // The folder is read again after the delete, so the rows show what is
                        // actually on disk.
                        file.delete()
                        refreshRecordings()
                    }

                    override fun onCancel() = Unit
                })
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}

/*
 * Checks the recording dialog's fields, picks an unused file under Recording on external storage,
 * resets the shared RecordingState and starts recording the stream's URL. The
 * recording_current_status preference works as a lock: while it reads processing, no second
 * recording can start.
 */
package app.auth

import android.app.Dialog
import android.content.Context
import android.os.Environment
import android.view.View
import android.widget.EditText
import app.prefs.AppPreferences
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Start of the recording dialog: needs a file name and a duration in minutes, then records the
 * live stream into Recording/<name>.ts.
 */
class RecordingStartListener(
    private val etFileName: EditText,
    private val etDuration: EditText,
    private val context: Context,
    private val stream: StreamDataModel,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val name = etFileName.text.toString().trim()
        // toLongOrNull turns non-numeric text into null, which fails the check below just as zero
        // or negative minutes do.
        val minutes = etDuration.text.toString().trim().toLongOrNull()
        if (name.isEmpty()) {
            etFileName.error = context.getString(R.string.required)
            return
        }
        if (minutes == null || minutes <= 0) {
            etDuration.error = context.getString(R.string.required)
            return
        }
        // Checked after the fields, so field errors show first; a missing preference store does
        // not block.
        if (AppPreferences.prefs?.getString("recording_current_status", "") == "processing") {
            ToastUtils.makeText(context, "Recording is already in progress", 3000, 3).show()
            return
        }
        val directory = File(Environment.getExternalStorageDirectory(), "Recording")
        directory.mkdirs()
        // A name containing any dot is used as given, e.g. show.mp4; otherwise .ts is appended, so
        // show becomes show.ts.
        var file = File(directory, if (name.contains('.')) name else "$name.ts")
        if (file.exists()) {
            // An existing file is never overwritten; the name gets a yyyyMMddHHmmss timestamp
            // prefix, as in yyyyMMddHHmmss_show.ts.
            file = File(directory, SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date()) + "_" + file.name)
        }
        // Every flag and the tick counter are reset before starting, because retries compute the
        // remaining time from tickCounter.
        RecordingState.apply {
            retrying = false
            retryCount = 0
            failed = false
            hasError = false
            isRecording = false
            isStopRequested = false
            isFinished = false
            isDone = false
            tickCounter[0] = 0
        }
        // The status is set before recording starts, so a second click during start-up is refused.
        AppPreferences.editor?.putString("recording_current_status", "processing")?.apply()
        // Minutes become milliseconds, e.g. 30 becomes 1800000.
        RecordingState.startRecording(context, StreamLauncher.buildStreamUrl(stream), file.absolutePath, minutes * 60_000)
        dialog.dismiss()
    }
}

/*
 * Keeps the state of the one recording that may run. startRecording puts a new file holder in
 * instance, runs RecordingTask on an io thread and hands its result to RecordingSubscriber on the
 * main thread. finish is then called with that holder: it closes the output, cancels the timer and
 * notifications, resets the flags and stores the outcome in the preferences.
 */
package app.auth

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.CountDownTimer
import androidx.core.app.NotificationCompat
import app.prefs.AppPreferences
import app.ref.CastHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

/** The one recording that may run at a time: its flags, notification and timer. */
object RecordingState {
    var notificationManager: NotificationManager? = null
    /**
     * Always returns the same object as notificationManager.
     */
    val altNotificationManager: NotificationManager? get() = notificationManager
    var builder: NotificationCompat.Builder? = null
    var notification: Notification? = null
    var timer: CountDownTimer? = null
    /**
     * Of these flags, finish sets isFinished and clears isRecording and retrying; it leaves the
     * others as they are.
     */
    var retrying = false
    var retryCount = 0
    var failed = false
    var hasError = false
    var isRecording = false
    var isStopRequested = false
    var isFinished = false
    var isDone = false

    /** [0]: seconds recorded so far. */
    val tickCounter = LongArray(1)

    /** The holder of the running recording's output file (closed by [finish]). */
    var instance: Any? = null

    /**
     * Hours do not wrap: 3725 gives 01:02:05 and 90000 gives 25:00:00.
     */
    fun formatTime(seconds: Long): String = String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)

    /** Records [url] into the file [path] for [durationMs]; RecordingSubscriber follows the result. */
    fun startRecording(context: Context, url: String, path: String, durationMs: Long) {
        val fileHolder = CastHolder<FileOutputStream>()
        // Set before the task starts, so that finish can find and close the stream the task puts
        // into this holder.
        instance = fileHolder
        val file = File(path)
        Observable.fromCallable(
            RecordingTask(url, CastHolder(file.parent ?: ""), CastHolder(file.name), fileHolder, durationMs)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RecordingSubscriber(context, durationMs, fileHolder, CastHolder(url), path))
    }

    /** Ends the recording of [owner] with [status] ("completed" or "failed"); a new one may start. */
    fun finish(owner: Any?, context: Context, status: String) {
        timer?.cancel()
        notificationManager?.cancelAll()
        // A failed close is only printed, so the flags and status below are still reset.
        try {
            ((owner as? CastHolder<*>)?.value as? FileOutputStream)?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        isFinished = true
        isRecording = false
        retrying = false
        AppPreferences.editor?.putString("recording_current_status", status)?.putBoolean("recording_status", false)?.apply()
        ToastUtils.makeText(context, "Recording $status", 3000, if (status == "completed") 1 else 3).show()
    }
}

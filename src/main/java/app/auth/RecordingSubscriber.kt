/*
 * Drives the user-visible side of a recording session as an RxJava Observer of Boolean results.
 * onSubscribe sets recording_status to true in AppPreferences, replaces any earlier notifications
 * with an ongoing indeterminate one and restarts the shared RecordingTimer for durationMs. onNext
 * then reads that flag back. A false value ends the session as completed, while a true value
 * either posts a retry task on the main looper after ten seconds or, once
 * RecordingState.retryCount reaches 5, ends the session as failed. All session state lives in
 * RecordingState fields, so this observer and the retry tasks it posts share one notification
 * manager, builder, timer and set of flags.
 */
package app.auth

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.swordsiptv.R
import java.io.FileOutputStream
import androidx.core.app.NotificationCompat
import app.prefs.AppPreferences
import app.ref.CastHolder
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observer of a recording session: shows the recording notification and starts
 * the countdown timer when subscribed, then completes, retries or fails on each result.
 */
class RecordingSubscriber(
    val context: Context,
    val durationMs: Long,
    val fileHolder: CastHolder<FileOutputStream>,
    val urlHolder: CastHolder<String>,
    val path: String
) : Observer<Boolean> {

    override fun onSubscribe(d: Disposable) {
        // onNext reports completion only when it later reads this flag as false, so setting it to
        // true here makes an unchanged flag count as an interrupted recording.
        AppPreferences.editor?.putBoolean("recording_status", true)
        AppPreferences.editor?.apply()

        // Both managers are cleared before the field is reassigned below, so no notification from
        // an earlier session stays visible beside the new one.
        RecordingState.notificationManager?.cancelAll()
        RecordingState.altNotificationManager?.cancelAll()

        // The toast is skipped while retrying, so later attempts restart the notification and
        // timer without telling the user again.
        if (!RecordingState.retrying) {
            ToastUtils.makeText(context, "Recording Started", 2000, 1).show()
        }

        RecordingState.notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        val builder = NotificationCompat.Builder(context, "ksjadf87")
        RecordingState.builder = builder

        // Notification channels exist only from API 26. There the framework builder posts on the
        // channel created below; older versions use the compat builder stored in
        // RecordingState.builder, which needs no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("ksjadf87", "Recording...", NotificationManager.IMPORTANCE_LOW)
            RecordingState.notification = Notification.Builder(context)
                .setContentTitle("Recording")
                .setContentText("Recording...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setChannelId("ksjadf87")
                .setProgress(100, 0, true)
                .build()
            // The channel has to be registered before notify, or a notification that names this
            // channel id is not shown on API 26 and later.
            RecordingState.notificationManager?.createNotificationChannel(channel)
            // Both branches post under the same id, so each new post replaces the previous
            // recording notification instead of adding another.
            RecordingState.notificationManager?.notify(12345, RecordingState.notification)
        } else {
            builder.setContentTitle("Recording")
            builder.setProgress(100, 0, true)
            builder.setContentText("Recording...")
            builder.setSmallIcon(R.drawable.ic_record)
            RecordingState.notificationManager?.notify(12345, RecordingState.builder!!.build())
        }

        // Cancelling first keeps a single countdown running; otherwise the old timer would keep
        // firing next to the new one.
        RecordingState.timer?.cancel()
        RecordingState.timer = RecordingTimer(durationMs, context).start()
    }

    override fun onError(e: Throwable) { e.printStackTrace() }

    override fun onNext(b: Boolean) {
        try {
            // A false recording_status means the recording ended well. Otherwise a non-null
            // fileHolder.value retries with RecordRetryTask, and a null one uses
            // RecordRetryFallbackTask.
            if (fileHolder.value != null) {
                val status = AppPreferences.prefs?.getBoolean("recording_status", true) ?: true
                if (!status) {
                    RecordingState.finish(RecordingState.instance, context, "completed")
                } else {
                    // The limit is inclusive: a count of 4 still schedules one more attempt, while
                    // 5 or more finishes the session as failed.
                    if (RecordingState.retryCount >= 5) {
                        ToastUtils.makeText(AppActivity.getInstance(), "failed", 3000, 3).show()
                        RecordingState.retrying = false
                        RecordingState.failed = true
                        RecordingState.finish(RecordingState.instance, context, "failed")
                    } else {
                        RecordingState.retrying = true
                        // The retry runs 10000 ms later on the main thread. Because retrying stays
                        // true, the start toast is skipped if onSubscribe runs again.
                        Handler(Looper.getMainLooper()).postDelayed(RecordRetryTask(context, urlHolder, durationMs, path), 10000L)
                    }
                }
            } else {
                if (RecordingState.retryCount >= 5) {
                    RecordingState.retrying = false
                    RecordingState.failed = true
                    RecordingState.finish(RecordingState.instance, context, "failed")
                } else {
                    RecordingState.retrying = true
                    Handler(Looper.getMainLooper()).postDelayed(RecordRetryFallbackTask(context, urlHolder, durationMs, path), 10000L)
                }
            }
        } catch (e: Exception) {
            // Any exception while choosing an outcome is treated as failure, so the session is
            // still finished rather than left open.
            e.printStackTrace()
            RecordingState.failed = true
            RecordingState.finish(RecordingState.instance, context, "failed")
        }
    }

    override fun onComplete() {}
}

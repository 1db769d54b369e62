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
import preferences.AppPreferences

/**
 * Observer of a recording session: shows the recording notification and starts
 * the countdown timer when subscribed, then completes, retries or fails on each result.
 */
class RecordingSubscriber(
    val context: Context,
    val durationMs: Long,
    val fileHolder: gc.j_2<FileOutputStream>,
    val urlHolder: gc.j_2<String>,
    val path: String
) : cb.b_2<Boolean> {

    /**
     * recording_status is set to true here. onNext treats the flag being false as the signal that
     * the recording is complete.
     */
    override fun a(d: eb.b_2) {
        AppPreferences.editor?.putBoolean("recording_status", true)
        AppPreferences.editor?.apply()

        // Both managers are cleared before posting, so a retry does not leave earlier
        // notifications showing.
        RecordingState.notificationManager?.cancelAll()
        RecordingState.altNotificationManager?.cancelAll()

        // The "Recording Started" toast appears only on the first attempt, not on retries.
        if (!RecordingState.retrying) {
            android.support.v4.media.a_2.b("Recording Started", 2000, 1)
        }

        RecordingState.notificationManager = context.getSystemService("notification") as NotificationManager?
        val builder = y.l_2(context, null)
        RecordingState.builder = builder

        // On O and above, the channel is created before notify is called, which is required for
        // the notification to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("ksjadf87", "Recording...", NotificationManager.IMPORTANCE_LOW)
            RecordingState.notification = Notification.Builder(context)
                .setContentTitle("Recording")
                .setContentText("Recording...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setChannelId("ksjadf87")
                .setProgress(100, 0, true)
                .build()
            RecordingState.notificationManager?.createNotificationChannel(channel)
            // Both branches use id 12345, so a later notify with that id replaces this
            // notification.
            RecordingState.notificationManager?.notify(12345, RecordingState.notification)
        } else {
            builder.d("Recording")
            builder.l = 100
            builder.m = 0
            builder.n = true
            builder.c("Recording...")
            builder.t.icon = R.drawable.ic_record
            RecordingState.notificationManager?.notify(12345, RecordingState.builder!!.a())
        }

        // The previous timer is cancelled so that only one countdown runs.
        RecordingState.timer?.cancel()
        RecordingState.timer = RecordingTimer(durationMs, context).start()
    }

    override fun onError(e: Throwable) { e.printStackTrace() }

    override fun onNext(b: Boolean) {
        try {
            // A non-null fileHolder.a retries with RecordRetryTask, and a null one uses
            // RecordRetryFallbackTask. When status is true and no retry is pending, nothing
            // happens.
            if (fileHolder.a != null) {
                val status = AppPreferences.prefs?.getBoolean("recording_status", true) ?: true
                if (!status) {
                    RecordingState.finish(RecordingState.instance, context, "completed")
                } else if (RecordingState.retrying) {
                    // Retries run 10 s apart until retryCount reaches 5, and then the recording is
                    // marked failed.
                    if (RecordingState.retryCount >= 5) {
                        ToastMaker.make(AppActivity.getInstance(), "failed", 3000, 3).show()
                        RecordingState.retrying = false
                        RecordingState.failed = true
                        RecordingState.finish(RecordingState.instance, context, "failed")
                    } else {
                        RecordingState.retrying = true
                        Handler(Looper.getMainLooper()).postDelayed(RecordRetryTask(context, urlHolder, durationMs, path), 10000L)
                    }
                }
            } else if (RecordingState.retrying) {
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
            // Any exception ends the recording as failed.
            e.printStackTrace()
            RecordingState.failed = true
            RecordingState.finish(RecordingState.instance, context, "failed")
        }
    }

    override fun onComplete() {}
}

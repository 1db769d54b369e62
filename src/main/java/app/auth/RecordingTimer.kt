/*
 * Runs a two-stage countdown for a recording. RecordingTimer polls once a second for up to 20
 * seconds, waiting for RecordingState.isRecording. Once recording starts, it cancels itself and
 * stores a RecordingProgressTimer running for durationMillis in RecordingState.timer. If the 20
 * seconds end first, the recording is finished as "failed". The progress timer advances the shared
 * tick counter each second, refreshes a single progress notification, and honours stop requests,
 * which makes RecordingState the shared state both timers read and write.
 */
package app.auth

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.util.Log
import com.velbevel.swordsiptv.R
import app.prefs.AppPreferences

/**
 * durationMillis is not used for this timer's own countdown; it is only handed on to the progress
 * timer.
 */
class RecordingTimer(
    val durationMillis: Long,
    val context: Context
) : CountDownTimer(20000, 1000) {

    override fun onFinish() {
        cancel()
        // Failure is reported only if recording actually started and has not already finished.
        if (!RecordingState.isFinished && RecordingState.isRecording) {
            RecordingState.finish(RecordingState.instance, context, "failed")
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        Log.e("onTick", "Testing:$millisUntilFinished")
        if (RecordingState.isRecording) {
            Log.e("download started", "Testing:$millisUntilFinished")
            cancel()
            RecordingState.timer =
                RecordingProgressTimer(durationMillis, context).start()
        }
    }

    class RecordingProgressTimer(
        val durationMillis: Long,
        val context: Context
    ) : CountDownTimer(durationMillis, 1000) {

        /**
         * Marks the recording as done and clears every notification this app has posted.
         */
        override fun onFinish() {
            RecordingState.notificationManager?.cancelAll()
            RecordingState.timer?.cancel()
            RecordingState.isDone = true
        }

        override fun onTick(millisUntilFinished: Long) {

            // tickCounter is a shared one-element array. The value shown is the count before
            // incrementing, so the first tick displays 0 elapsed seconds.
            val tickCounter = RecordingState.tickCounter
            val counter = tickCounter[0]
            tickCounter[0] = counter + 1

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                RecordingState.notification = Notification.Builder(context)
                    .setContentTitle("Recording.. ${RecordingState.formatTime(counter)} - ${RecordingState.formatTime(durationMillis / 1000)}")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId("ksjadf87")
                    .setSound(null, null)
                    .build()
                val notificationChannel =
                    NotificationChannel("ksjadf87", "Recording...", NotificationManager.IMPORTANCE_LOW)

                // The channel is created on every tick; creating a channel that already exists
                // with the same ID does not create a second one.
                RecordingState.notificationManager?.createNotificationChannel(
                    notificationChannel
                )
                // Reusing the same notification ID replaces the previous progress notification
                // instead of stacking new ones.
                RecordingState.notificationManager?.notify(12345, RecordingState.notification)
            } else {
                // Before Android O, this path needs RecordingState.builder to be set already,
                // because build() is called on it with !!.
                RecordingState.builder?.setContentText(
                    "Recording...${RecordingState.formatTime(counter)} - ${RecordingState.formatTime(durationMillis / 1000)}"
                )
                RecordingState.notificationManager?.notify(
                    12345,
                    RecordingState.builder!!.build()
                )
            }
            // A stop request stops both the notifications and the running timer from inside its
            // own tick.
            if (RecordingState.isStopRequested) {
                RecordingState.notificationManager?.cancelAll()
                RecordingState.timer?.cancel()
            }
            // The "processing" status is written on every tick with apply(), so the preference
            // write is asynchronous.
            AppPreferences.editor?.putString(
                "recording_current_status",
                "processing"
            )
            AppPreferences.editor?.apply()
        }
    }
}

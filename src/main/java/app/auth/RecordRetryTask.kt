/*
 * Resumes a recording that broke off, into the same path, for the time still left.
 */
package app.auth

import android.content.Context
import app.ref.CastHolder

/** Retries a recording whose stream broke off: appends to its file for the time still left. */
class RecordRetryTask(
    private val context: Context,
    private val urlHolder: CastHolder<String>,
    private val durationMs: Long,
    private val path: String
) : Runnable {
    override fun run() {
        RecordingState.retryCount++
        val left = durationMs - RecordingState.tickCounter[0] * 1000
        // At least one second is requested, so an overrun never passes zero or a negative
        // duration.
        RecordingState.startRecording(context, urlHolder.value ?: return, path, left.coerceAtLeast(1000))
    }
}

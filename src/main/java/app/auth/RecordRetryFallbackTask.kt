/*
 * Restarts a recording from scratch for the full duration, into the same path, using the URL held
 * in urlHolder.
 */
package app.auth

import android.content.Context
import app.ref.CastHolder

/** Retries a recording whose stream never opened: starts it again for the whole duration. */
class RecordRetryFallbackTask(
    private val context: Context,
    private val urlHolder: CastHolder<String>,
    private val durationMs: Long,
    private val path: String
) : Runnable {
    override fun run() {
        // The attempt is counted even when the holder is empty and no restart happens.
        RecordingState.retryCount++
        RecordingState.startRecording(context, urlHolder.value ?: return, path, durationMs)
    }
}

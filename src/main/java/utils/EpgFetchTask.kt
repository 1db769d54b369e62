/*
 * Wraps an EpgDownloadTask as a coroutine block: invoking it switches to the IO dispatcher and
 * suspends until the blocking download there returns.
 */
package utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import viewmodel.EpgDownloadTask
import kotlin.coroutines.Continuation

/** Launch block of the EPG download: runs [task] off the main thread. */
class EpgFetchTask(private val task: EpgDownloadTask, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = withContext(Dispatchers.IO, task)
}

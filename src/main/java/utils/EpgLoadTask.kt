/*
 * Wraps an EpgLoader as a coroutine block on the IO dispatcher, so both the loader's wait for the
 * download and its storing of programmes run off the main thread.
 */
package utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import viewmodel.EpgLoader
import kotlin.coroutines.Continuation

/** Launch block of the EPG load: runs [loader] off the main thread. */
class EpgLoadTask(private val loader: EpgLoader, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = withContext(Dispatchers.IO, loader)
}

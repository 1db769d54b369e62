/*
 * A coroutine block that only calls EpgViewModel.downloadEpg; it does not switch threads, so
 * EpgFetchTask supplies the IO dispatcher.
 */
package viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Coroutine body that downloads the EPG of [viewModel] (blocking; run it on an IO dispatcher). */
class EpgDownloadTask(private val viewModel: EpgViewModel, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.downloadEpg()
}

/*
 * A coroutine block that calls EpgViewModel.loadEpg with the callback; it suspends until the
 * downloaded file is ready, and EpgLoadTask runs it on the IO dispatcher.
 */
package viewmodel

import data.ImportCallback
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Coroutine body that stores the downloaded EPG of [viewModel], telling [callback] of a failure. */
class EpgLoader(
    private val viewModel: EpgViewModel,
    private val callback: ImportCallback,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.loadEpg(callback)
}

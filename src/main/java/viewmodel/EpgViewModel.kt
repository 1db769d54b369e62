/*
 * Runs a two-step EPG import that hands its file over through a CompletableDeferred. downloadEpg
 * blocks while it writes the XMLTV to a temp file, then completes the deferred. loadEpg awaits
 * that deferred, stores the programmes through the repository and deletes the file. Each step runs
 * at most once per view model, and progress strings plus a final Boolean go out with postValue, so
 * both steps can run off the main thread and be launched in either order.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.auth.StreamLauncher
import kotlinx.coroutines.CompletableDeferred
import repository.AppRepository
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/** EPG import: the download fills a file, the load stores it; status and result are posted for the screen. */
class EpgViewModel(private val repository: AppRepository) : ViewModel() {
    private val status = MutableLiveData<String>()
    private val result = MutableLiveData<Boolean>()
    val importStatus: LiveData<String> get() = status
    val importResult: LiveData<Boolean> get() = result

    /** The downloaded XMLTV file, null when the download failed. */
    val downloaded = CompletableDeferred<File?>()

    /** Set when the download, and when the load, start: a recreated screen does not run them twice. */
    private val downloadStarted = AtomicBoolean()
    private val loadStarted = AtomicBoolean()

    /** Blocking download of the XMLTV (StreamLauncher.buildEpgUrl). */
    fun downloadEpg() {
        // compareAndSet lets only the first caller through; any later call returns without
        // touching the deferred.
        if (!downloadStarted.compareAndSet(false, true)) return
        status.postValue("downloading")
        val file = try {
            // takeIf yields null when repository.downloadEpg reports false, so a failed download
            // still completes the deferred, just with null.
            File.createTempFile("epg", ".xml").takeIf { repository.downloadEpg(StreamLauncher.buildEpgUrl(), it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // The deferred is completed on every path, which matters because loadEpg would otherwise
        // wait forever.
        downloaded.complete(file)
    }

    /** Waits for the download, stores the programmes and posts the result. */
    suspend fun loadEpg(callback: data.ImportCallback) {
        val file = downloaded.await()
        // The guard sits after await, so a second loader also waits for the download before it
        // returns.
        if (!loadStarted.compareAndSet(false, true)) return
        val count = try {
            if (file == null) 0 else {
                status.postValue("importing")
                repository.storeEpg(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0
        } finally {
            file?.delete()
        }
        // A count of zero counts as failure, whether it came from no file, an exception or an
        // empty store; onFailed runs before the status is posted.
        if (count == 0) callback.onFailed()
        status.postValue(if (count > 0) "completed" else "failed")
        result.postValue(count > 0)
    }
}

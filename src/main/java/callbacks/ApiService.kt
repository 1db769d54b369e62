/*
 * A Callable that takes its direction from activity.isBackup and passes a stream opened on uri to
 * BackupUtils. file: URIs open as plain files, and other schemes go through the content resolver.
 * A null uri, a null stream or any exception gives false; otherwise the result is BackupUtils' own
 * Boolean.
 */
package callbacks

import android.net.Uri
import auth.BackupUtils
import com.velbevel.devplayer.activities.BackUpActivity
import java.io.File
import java.util.concurrent.Callable

/** Writes a backup to uri (backup mode) or restores one from it; emits whether it worked. */
class ApiService(private val activity: BackUpActivity, private val uri: Uri?) : Callable<Boolean> {
    override fun call(): Boolean {
        if (uri == null) return false
        return try {
            if (activity.isBackup) {
                // Parent folders are created first, so a file path into a missing folder can still
                // be written.
                val out = if (uri.scheme == "file") File(uri.path!!).also { it.parentFile?.mkdirs() }.outputStream()
                else activity.contentResolver.openOutputStream(uri) ?: return false
                // use closes the stream even when the write throws, and the catch below then turns
                // the failure into false.
                out.use { BackupUtils.writeBackup(activity, it) }
            } else {
                val input = if (uri.scheme == "file") File(uri.path!!).inputStream()
                else activity.contentResolver.openInputStream(uri) ?: return false
                input.use { BackupUtils.restoreBackup(activity, it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}

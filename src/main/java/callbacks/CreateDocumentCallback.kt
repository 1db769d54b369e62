/*
 * Connects the document picker to BackUpActivity. It stores the chosen location and then starts
 * the backup work with that URI.
 */
package callbacks

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.velbevel.devplayer.activities.BackUpActivity

/** Result of a create-document request: case 0 writes the backup into the chosen document. */
class CreateDocumentCallback(private val activity: BackUpActivity, private val case: Int) :
    ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (case) {
            0 -> {
                val uri = result.data?.data
                // Cancelling the picker, or getting no URI, does nothing: no path is stored and no
                // work starts.
                if (result.resultCode != Activity.RESULT_OK || uri == null) return
                // backupPath is set before the work starts. A URI without a path stores an empty
                // string.
                activity.backupPath = uri.path ?: ""
                activity.runBackupOrRestore(uri)
            }
        }
    }
}

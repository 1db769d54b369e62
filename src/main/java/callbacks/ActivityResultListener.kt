/*
 * Routes a result-launcher result by case number. Only case 9 acts, and every other value ignores
 * the result. The host is cast to VPNConnectActivity only after the result checks pass.
 */
package callbacks

import android.app.Activity
import android.widget.EditText
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import com.velbevel.swordsiptv.R

/** The result of a screen's result launcher; the number picks the screen. */
class ActivityResultListener(private val host: Any, private val case: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (case) {
            9 -> {
                // VPNConnectActivity Browse: the picked profile is kept and named in the path field.
                val uri = result.data?.data
                // A cancelled pick, or a result without a URI, leaves the earlier selection and
                // the field text untouched.
                if (result.resultCode != Activity.RESULT_OK || uri == null) return
                val activity = host as VPNConnectActivity
                activity.selectedFileUri = uri
                activity.findViewById<EditText>(R.id.editTextUrl)
                    ?.setText(if (uri.scheme == "file") uri.path else uri.lastPathSegment)
            }
        }
    }
}

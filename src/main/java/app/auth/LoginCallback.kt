/*
 * Reacts to the outcome of a login attempt: both paths dismiss the progress indicator, errors
 * toast only a non-empty message, and success saves the login flag before opening the import
 * screen.
 */
package app.auth

import android.app.Activity
import android.content.Intent
import app.prefs.AppPreferences
import app.util.AppUtils

class LoginCallback(private val activity: Activity) : interfaces.AuthCallback {

    override fun onError(message: String?) {
        AppUtils.dismissProgress()
        if (!message.isNullOrEmpty()) {
            ToastUtils.makeText(activity, message, 3000, 3).show()
        }
    }

    override fun onSuccess() {
        AppUtils.dismissProgress()
        AppPreferences.editor?.putBoolean("userLogin", true)
        AppPreferences.editor?.apply()

        val intent = Intent(activity, com.velbevel.devplayer.activities.ImportActivity::class.java)
        // Clearing the old task means Back cannot return to this activity once it finishes.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

        activity.startActivity(intent)
        activity.finish()
    }
}

/*
 * Dispatches a click by case, casting host to the screen that case serves. The actions are the
 * update check or its install link, closing screens, saving the user agent and toggling a
 * favourite.
 */
package app.callbacks

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import app.auth.ToastUtils
import auth.AppUpdateSource
import app.prefs.AppPreferences
import com.velbevel.devplayer.activities.AppUpdateActivity
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.devplayer.activities.GeneralSettingActivity
import com.velbevel.devplayer.activities.ShowMovieDetailActivity
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import com.velbevel.devplayer.vpn.activties.VpnLoginActivity
import com.velbevel.swordsiptv.R
import common.FavouriteToggle

/** Third click listener shared by several screens; case selects the host's type and the action. */
class ClickListener3(private val host: Any, private val case: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (case) {
            2 -> {
                // With an update found the store page opens, otherwise the check runs.
                val activity = host as AppUpdateActivity
                if (activity.updateFlag) {
                    // The update file's download link, else the store page.
                    val link = AppUpdateSource.updateUrl.ifEmpty { "market://details?id=" + activity.packageName }
                    // With no update URL, the link is this app's own store page. If no installed
                    // app handles the link, startActivity throws and an error toast is shown
                    // instead.
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                    } catch (e: Exception) {
                        // 3000 ms gives a long toast; type 3 marks an error.
                        ToastUtils.makeText(activity, activity.getString(R.string.device_not_supported), 3000, 3).show()
                    }
                } else {
                    activity.checkForUpdate()
                }
            }
            3 -> (host as BackUpActivity).finish()
            8 -> {
                val activity = host as GeneralSettingActivity
                // The text is stored as typed, without a trim, under the key userAgent.
                val agent = activity.findViewById<EditText>(R.id.editTextUserAgent)?.text?.toString() ?: ""
                AppPreferences.editor?.putString("userAgent", agent)?.apply()
                // 2000 ms is not above 2000, so this is a short toast.
                ToastUtils.makeText(activity, activity.getString(R.string.save), 2000, 1).show()
            }
            11 -> FavouriteToggle.toggle(host as ShowMovieDetailActivity)
            21 -> (host as VPNConnectActivity).finish()
            22 -> (host as VpnLoginActivity).finish()
        }
    }
}

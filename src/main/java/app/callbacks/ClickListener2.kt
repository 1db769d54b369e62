/*
 * Dispatches a click by case to an action of the matching screen, casting host to that screen;
 * unknown cases do nothing.
 */
package app.callbacks

import android.net.Uri
import android.view.View
import android.widget.EditText
import app.auth.StreamLauncher
import com.velbevel.devplayer.activities.AppUpdateActivity
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.devplayer.activities.M3uLoginActivity
import com.velbevel.devplayer.activities.ShowMovieDetailActivity
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import com.velbevel.devplayer.vpn.activties.VpnLoginActivity
import com.velbevel.swordsiptv.R
import java.io.File

/** Second click listener shared by several screens; case selects the host's type and the action. */
class ClickListener2(private val host: Any, private val case: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (case) {
            3 -> (host as AppUpdateActivity).finish()
            4 -> {
                // Backup, or restore from the chosen file.
                val activity = host as BackUpActivity
                // Backup mode comes first. In restore mode a stored path is restored at once, and
                // with no path ActionClickListener case 3 handles the click.
                if (activity.isBackup) activity.startBackup()
                else if (activity.backupPath.isNotEmpty()) activity.runBackupOrRestore(Uri.fromFile(File(activity.backupPath)))
                else ActionClickListener(activity, 3).onClick(v)
            }
            8 -> {
                // "Add user": the entered M3U URL, checked, then logged in.
                val activity = host as M3uLoginActivity
                // The URL is trimmed but the name is kept as typed; a missing field reads as
                // empty.
                val url = activity.findViewById<EditText>(R.id.et_p3)?.text?.toString()?.trim() ?: ""
                val name = activity.findViewById<EditText>(R.id.et_name)?.text?.toString() ?: ""
                // Login runs only after validateInput accepts the URL.
                if (activity.validateInput(url)) activity.validateAndLogin(url, name)
            }
            14 -> {
                val activity = host as ShowMovieDetailActivity
                // Without a loaded stream the click is ignored.
                val model = activity.streamModel ?: return
                StreamLauncher.playMovie(activity, model, activity.categoryId, activity.type)
            }
            23 -> (host as VPNConnectActivity).finish()
            // Saves only when a profile is loaded; unlike ClickListener case 28, no connect screen
            // opens.
            24 -> (host as VpnLoginActivity).let { if (it.hasProfile()) it.saveVpnProfile(true) }
        }
    }
}

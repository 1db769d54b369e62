/*
 * Routes a click to one action chosen by case. host is cast to the screen type that case expects,
 * so a mismatched pair throws ClassCastException, and a case not listed does nothing. Most cases
 * close their screen; the rest open the trailer player, run the speed test, pick a VPN profile
 * file, or save a profile and connect with it.
 */
package app.callbacks

import android.content.Intent
import android.view.View
import android.widget.Button
import com.velbevel.devplayer.activities.AppUpdateActivity
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.devplayer.activities.GeneralSettingActivity
import com.velbevel.devplayer.activities.M3uLoginActivity
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.devplayer.activities.ShowMovieDetailActivity
import com.velbevel.devplayer.activities.SpeedTestActivity
import com.velbevel.devplayer.activities.YouTubePlayerActivity
import com.velbevel.devplayer.vpn.activties.ConnectVpnActivity
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import com.velbevel.devplayer.vpn.activties.VpnLoginActivity
import com.velbevel.devplayer.vpn.models.VpnModel
import com.velbevel.swordsiptv.R
import speedtest.SpeedTestState
import java.text.DecimalFormat

/** Click listener shared by several screens; case selects the host's type and the action. */
class ClickListener(private val host: Any, private val case: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (case) {
            3 -> (host as AppUpdateActivity).finish()
            4 -> (host as BackUpActivity).finish()
            8 -> (host as GeneralSettingActivity).finish()
            // Hands the click to ClickListener2 case 8, so host must be an M3uLoginActivity here.
            9 -> ClickListener2(host, 8).onClick(v)
            15 -> (host as ShowExternalPlayerListActivity).finish()
            16 -> {
                val activity = host as ShowMovieDetailActivity
                // Without a model or trailer the extra is an empty string.
                activity.startActivity(
                    Intent(activity, YouTubePlayerActivity::class.java)
                        .putExtra("youtube_trailer", activity.streamModel?.trailerUrl ?: "")
                )
            }
            17 -> {
                // Starts the speed test on a worker thread; the button waits until it ends.
                val activity = host as SpeedTestActivity
                activity.findViewById<Button>(R.id.test_button)?.isEnabled = false
                // After a timeout the server list is loaded again.
                if (activity.speedThread == null) activity.speedThread = SpeedTestState().also { it.start() }
                // Every click starts a new worker thread for MultiTaskRunnable, while speedThread
                // is built and started only while it is still null.
                Thread(MultiTaskRunnable(activity, DecimalFormat("#.##"), 0)).start()
            }
            27 -> {
                // Browse: any openable document; ActivityResultListener(…, 9) keeps the picked profile.
                val activity = host as VPNConnectActivity
                // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream.
                activity.filePickerLauncher.launch(
                    Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                )
            }
            28 -> {
                // Save and connect: the profile is saved, then ConnectVpnActivity connects with it.
                val activity = host as VpnLoginActivity
                // Without a loaded profile the click does nothing.
                if (!activity.hasProfile()) return
                // The profile is saved before the connect screen opens.
                activity.saveVpnProfile(false)
                // Only the file path and the file name travel to ConnectVpnActivity in the model.
                val model = VpnModel()
                model.filePath = activity.filePath
                model.fileName = activity.fileName
                activity.startActivity(Intent(activity, ConnectVpnActivity::class.java).putExtra("model", model))
            }
        }
    }
}

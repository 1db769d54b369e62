/*
 * Checks read and write external storage permissions and requests whichever are missing. It
 * returns true only when nothing has to be asked for, and on versions below Android M it returns
 * true at once. It returns false for a context that is not one of the listed activities, for a
 * pending request, or on any exception. Write access also counts as held when
 * SessionUtils.canWriteWithoutPermission() reports true.
 */
package app.auth

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.activities.StreamFragmentActivity
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity
import com.velbevel.devplayer.vpn.activties.ConnectVpnActivity
import com.velbevel.devplayer.vpn.activties.ImportVpnActivity
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import com.velbevel.swordsiptv.R

object PermissionUtils {

    @JvmStatic
    fun checkStoragePermissions(context: Context): Boolean {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // requestPermissions needs an Activity, and only these activity types are
                // accepted. Any other context, even another Activity, returns false without
                // asking.
                val activity = when (context) {
                    is StreamActivity -> context as Activity
                    is StreamFragmentActivity -> context as Activity
                    is StreamLivePlayerActivity -> context as Activity
                    is IJKLivePlayerActivity -> context as Activity
                    is ImportVpnActivity -> context as Activity
                    is BackUpActivity -> context as Activity
                    is VPNConnectActivity -> context as Activity
                    is ConnectVpnActivity -> context as Activity
                    else -> null
                } ?: return false

                val readPermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED
                var writePermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED

                // Fallback for write access when the permission is not granted; a true result here
                // adds no WRITE request.
                if (!writePermission) {
                    writePermission = SessionUtils.canWriteWithoutPermission()
                }

                val listPermissionsNeeded: MutableList<String> = ArrayList()
                if (!writePermission) {
                    listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                if (!readPermission) {
                    listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
                if (listPermissionsNeeded.isNotEmpty()) {
                    // Request code 200 identifies the answer in the activity's
                    // onRequestPermissionsResult. Returning false tells the caller to wait for
                    // that result rather than proceed.
                    activity.requestPermissions(
                        listPermissionsNeeded.toTypedArray(),
                        200
                    )
                    return false
                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    @JvmStatic
    fun applyTheme(activity: Activity) {
        utils.ThemeUtils.applyTheme(activity)
    }
}

/*
 * Handles the answer of the confirm dialog for one app picked from the player list. On yes it
 * resolves the app's visible label, stores that label with the package, and reports whether the
 * player was new.
 */
package common

import android.content.Intent
import android.content.pm.PackageManager
import app.auth.ToastUtils
import app.interfaces.ConfirmCallback
import com.velbevel.devplayer.activities.AddedExternalPlayerActivity
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.swordsiptv.R
import storage.ExternalPlayerDatabase

/** "Add this player?": yes stores the app (its label and package) as an external player and shows the added ones. */
class AddPlayerConfirmListener(
    private val activity: ShowExternalPlayerListActivity,
    private val packageName: String?,
    private val className: String?
) : ConfirmCallback {
    override fun onConfirm() {
        // Without a package there is nothing to store and no toast shows.
        val pkg = packageName ?: return
        val pm = activity.packageManager
        val name = try {
            pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            // A package that cannot be found has no label, so the class name is stored as its
            // name, or the package name if there is no class name.
            className ?: pkg
        }
        // A false result shows the already-added message and stays on this screen.
        val added = ExternalPlayerDatabase(activity).add(name, pkg)
        val msg = activity.getString(if (added) R.string.player_added else R.string.already_added)
        ToastUtils.makeText(activity, msg, 2000, if (added) 1 else 3).show()
        if (added) activity.startActivity(Intent(activity, AddedExternalPlayerActivity::class.java))
    }

    // "No": nothing was stored, the dialog closes by itself.
    override fun onCancel() = Unit
}

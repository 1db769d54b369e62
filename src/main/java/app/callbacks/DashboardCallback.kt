/*
 * Confirming calls SessionUtils.clearDatabase with the dashboard activity and the "drop all"
 * argument; cancelling does nothing.
 */
package app.callbacks

import app.auth.SessionUtils
import com.velbevel.devplayer.activities.NewDashboardActivity
import app.interfaces.ConfirmCallback

class DashboardCallback(
    private val activity: NewDashboardActivity
) : ConfirmCallback {

    override fun onConfirm() {
        SessionUtils.clearDatabase(activity, "drop all")
    }

    override fun onCancel() {
        // No operation required
    }
}

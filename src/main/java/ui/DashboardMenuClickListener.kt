/*
 * Menu click listener that maps a case number to a screen and opens it; the dashboard stays
 * underneath.
 */
package ui

import android.content.Intent
import android.view.View
import com.velbevel.devplayer.activities.AccountInfoActivity
import com.velbevel.devplayer.activities.NewDashboardActivity
import com.velbevel.devplayer.activities.NewSettingsActivity
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity

/**
 * Dashboard menu: 0 account info, 1 VPN, 2 settings.
 */
class DashboardMenuClickListener(
    private val activity: NewDashboardActivity,
    private val case: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any case other than 0 or 1 falls through to settings, so an unknown number still opens a
        // screen.
        val target = when (case) {
            0 -> AccountInfoActivity::class.java
            1 -> VPNConnectActivity::class.java
            else -> NewSettingsActivity::class.java
        }
        activity.startActivity(Intent(activity, target))
    }
}

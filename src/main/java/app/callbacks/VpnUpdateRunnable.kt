/*
 * Sets the dashboard's VPN dot from the connection flag given at construction.
 */
package app.callbacks

import android.view.View
import android.widget.ImageView
import com.velbevel.devplayer.activities.NewDashboardActivity
import com.velbevel.swordsiptv.R

/**
 * Shows the dashboard's VPN status dot: green while connected, red otherwise.
 */
class VpnUpdateRunnable(
    private val activity: NewDashboardActivity,
    private val isConnected: Boolean
) : Runnable {
    override fun run() {
        // A screen without the dot is skipped.
        val status = activity.findViewById<ImageView>(R.id.ivVpnStatus) ?: return
        status.setImageResource(if (isConnected) R.drawable.ic_circle_green else R.drawable.ic_circle_red)
        // Made visible on every run, so the dot appears with the first status.
        status.visibility = View.VISIBLE
    }
}

/*
 * Runnable that shows a VPN state text on a host screen; case 2 casts host to ConnectVpnActivity,
 * and other cases do nothing.
 */
package runnables

import android.widget.TextView
import com.skyfishjy.library.RippleBackground
import com.velbevel.devplayer.vpn.activties.ConnectVpnActivity
import com.velbevel.swordsiptv.R

/** Shows a VPN state on a screen's status line, on the UI thread; the number picks the screen. */
class StatusTextRunnable(private val text: String?, private val host: Any, private val case: Int) : Runnable {
    override fun run() {
        when (case) {
            2 -> {
                // ConnectVpnActivity: the status line, then the dot and the ripple by state.
                val activity = host as ConnectVpnActivity
                activity.findViewById<TextView>(R.id.tvStatus)?.text = text
                val ripple = activity.findViewById<RippleBackground>(R.id.pulsator)
                // States must match exactly; any other state only updates the text and leaves the
                // icon and the ripple as they are.
                when (text) {
                    "CONNECTED" -> {
                        activity.updateStatusIcon(2)
                        ripple?.stopRippleAnimation()
                    }
                    "USER_VPN_PASSWORD" -> activity.vpnManager?.requestCredentials()
                    "AUTH_FAILED", "FAILED", "NOPROCESS" -> {
                        // Failure states reset the icon to 0 and stop the ripple, just as a
                        // connect does with icon 2.
                        activity.updateStatusIcon(0)
                        ripple?.stopRippleAnimation()
                    }
                }
            }
        }
    }
}

/*
 * Checkbox listener that writes every state change straight to VpnPrefs, so the stored
 * auto-connect flag follows the box with no separate save step.
 */
package listeners

import android.widget.CompoundButton
import app.vpn.VpnPrefs
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity

/** Saves VPNConnectActivity's "auto connect" box as it is ticked. */
class AutoConnectListener(private val activity: VPNConnectActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        VpnPrefs.setAutoConnect(activity, isChecked)
    }
}

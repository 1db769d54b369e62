/*
 * Radio-group listener that toggles VPNConnectActivity's credential fields for the chosen auth
 * mode; it only changes visibility, so text typed into a hidden field stays there.
 */
package listeners

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import com.velbevel.swordsiptv.R

/**
 * VPNConnectActivity's auth mode: username and password (radio_yes), a private key's password
 * (radioPrivateKey) or none (radio_no); only the fields the mode needs are shown.
 */
class FileSourceListener(private val activity: VPNConnectActivity) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Username shows only for radio_yes; the safe calls skip a layout that lacks the field.
        activity.findViewById<EditText>(R.id.editTextUsername)?.visibility =
            if (checkedId == R.id.radio_yes) View.VISIBLE else View.GONE
        // Password shows for radio_yes and radioPrivateKey, and is hidden for radio_no or any
        // other id.
        activity.findViewById<EditText>(R.id.editTextPassword)?.visibility =
            if (checkedId == R.id.radio_yes || checkedId == R.id.radioPrivateKey) View.VISIBLE else View.GONE
    }
}

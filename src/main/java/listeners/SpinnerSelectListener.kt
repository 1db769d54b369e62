/*
 * Spinner listener that copies the selected position into VpnLoginActivity's filePath and
 * fileName, reading the host activity from the spinner's context.
 */
package listeners

import android.view.View
import android.widget.AdapterView
import com.velbevel.devplayer.vpn.activties.VpnLoginActivity

/** Keeps VpnLoginActivity's chosen profile (file and name) in step with its spinner. */
class SpinnerSelectListener : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Spinners hosted outside VpnLoginActivity are ignored.
        val activity = parent.context as? VpnLoginActivity ?: return
        // A null list or a position past its end leaves filePath empty instead of throwing.
        activity.filePath = activity.certificateFiles?.getOrNull(position)?.absolutePath ?: ""
        // fileName takes the spinner item's text, not the file's own name.
        activity.fileName = parent.getItemAtPosition(position).toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        // The last choice stays.
    }
}

/*
 * Passes the first chosen file path to the host screen that case selects.
 */
package app.callbacks

import com.github.angads25.filepicker.controller.DialogSelectionListener
import com.velbevel.devplayer.vpn.activties.ImportVpnActivity

/** The file chosen in a FilePickerDialog that hands a path on; the number picks the host screen. */
class PickerResultListener(private val host: Any, private val case: Int) : DialogSelectionListener {
    override fun onSelectedFilePaths(files: Array<out String>?) {
        // Only the first path is used; a null or empty selection does nothing.
        val path = files?.firstOrNull() ?: return
        when (case) {
            // ImportVpnActivity: the chosen .ovpn file goes on to VpnLoginActivity.
            4 -> (host as ImportVpnActivity).onImportSuccess(path)
        }
    }
}

/*
 * Passes the item chosen in a settings dialog to the catch-up activity as the date to select, then
 * closes that dialog.
 */
package app.callbacks

import android.app.Dialog
import com.velbevel.devplayer.activities.CatchUpActivity
import interfaces.SettingsListener

class DialogTypeCallback(
    private val activity: CatchUpActivity,
    private val dialog: Dialog
) : SettingsListener {
    override fun onItemSelected(type: String) {
        activity.selectDate(type)
        dialog.dismiss()
    }
}

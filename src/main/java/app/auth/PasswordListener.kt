/*
 * Positive-button handler of the parental PIN dialog. isPinEmpty, fixed when the listener is
 * built, chooses between setting a new PIN and checking the typed one against pin. On any failure
 * the dialog stays open with an error on one field.
 */
package app.auth

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import app.data.ParentalControl
import app.interfaces.ConfirmCallback
import com.velbevel.swordsiptv.R

/**
 * The parental PIN dialog's positive button. Set mode (no PIN yet): both fields must be filled and
 * equal, then the PIN is stored. Unlock mode: the typed PIN must be the stored one.
 */
class PasswordListener(
    private val etEnter: EditText,
    private val isPinEmpty: Boolean,
    private val etConfirm: EditText,
    private val context: Context,
    private val callback: ConfirmCallback,
    private val dialog: Dialog,
    private val pin: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val entered = etEnter.text.toString()
        if (isPinEmpty) {
            when {
                // In set mode an empty PIN stops here with an error on the first field.
                entered.isEmpty() -> { etEnter.error = context.getString(R.string.required); return }
                // E.g. 1234 typed and 1243 confirmed puts the error on the confirm field and
                // stores nothing.
                entered != etConfirm.text.toString() -> { etConfirm.error = context.getString(R.string.pin_mismatch); return }
            }
            ParentalControl(context).setPassword(entered)
        } else if (entered != pin) {
            etEnter.error = context.getString(R.string.wrong_pin)
            return
        }
        // Reached only after a PIN is stored or matched; confirm is reported before the dialog
        // closes.
        callback.onConfirm()
        dialog.dismiss()
    }
}

/*
 * Yes button of a confirmation dialog: onClick reports confirm to the callback first and then
 * dismisses the dialog, whatever which holds.
 */
package app.adapters

import android.app.Dialog
import android.view.View
import app.interfaces.ConfirmCallback

/**
 * A confirmation dialog's Yes (which 7): reports confirm, then closes the dialog.
 */
class ConfirmListener(
    private val callback: ConfirmCallback,
    private val dialog: Dialog,
    private val which: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback.onConfirm()
        dialog.dismiss()
    }
}

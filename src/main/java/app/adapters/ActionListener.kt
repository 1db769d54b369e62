/*
 * Click listener for dialog buttons. which chooses the behaviour; the two constructors store their
 * arguments in first and second, and onClick casts them back according to which.
 */
package app.adapters

import android.app.Activity
import android.app.Dialog
import android.view.View
import app.interfaces.ConfirmCallback

/**
 * Dialog button listener; which picks the action: 6 is the exit dialog's Yes (leave the app),
 * 7 is the refresh dialog's No (report cancel).
 */
class ActionListener private constructor(
    private val which: Int,
    private val first: Any,
    private val second: Any
) : View.OnClickListener {

    /**
     * The dialog is stored as first and the activity as second, which is the order branch 6 casts
     * to.
     */
    constructor(dialog: Dialog, activity: Activity, which: Int) : this(which, dialog, activity)

    constructor(callback: ConfirmCallback, dialog: Dialog, which: Int) : this(which, callback, dialog)

    override fun onClick(v: View?) {
        // Any which other than 6 takes the cancel branch, which needs the callback constructor or
        // the casts throw.
        when (which) {
            // The dialog is dismissed before finishAffinity closes the activities of this task.
            6 -> {
                (first as Dialog).dismiss()
                (second as Activity).finishAffinity()
            }
            else -> {
                (first as ConfirmCallback).onCancel()
                (second as Dialog).dismiss()
            }
        }
    }
}

/*
 * Click listener for dialog buttons whose action depends on which. Depending on the constructor,
 * first holds an Activity or a ConfirmCallback, and onClick casts it back to match which.
 */
package app.adapters

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import app.interfaces.ConfirmCallback

/**
 * Dialog button listener; which picks the action: 7 is the permission dialog's OK (open this
 * app's settings page), 8 is a confirmation dialog's No (report cancel).
 */
class CancelListener private constructor(
    private val which: Int,
    private val first: Any,
    private val dialog: Dialog
) : View.OnClickListener {

    constructor(activity: Activity, dialog: Dialog, which: Int) : this(which, activity, dialog)

    constructor(callback: ConfirmCallback, dialog: Dialog, which: Int) : this(which, callback, dialog)

    override fun onClick(v: View?) {
        // Any value other than 7 takes the cancel branch, which needs first to be a
        // ConfirmCallback.
        when (which) {
            7 -> {
                val activity = first as Activity
                // The dialog is closed first, so it is gone even when the settings screen cannot
                // be opened.
                dialog.dismiss()
                try {
                    // A package URI carrying this app's package name opens the system details page
                    // for this app.
                    activity.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.packageName, null)
                        )
                    )
                } catch (e: Exception) {
                    // A failure to open settings is only logged, and the dialog stays closed.
                    e.printStackTrace()
                }
            }
            else -> {
                (first as ConfirmCallback).onCancel()
                // Cancel is reported to the callback before the dialog is dismissed.
                dialog.dismiss()
            }
        }
    }
}

/*
 * Every click dismisses the dialog the listener was built with, whatever view was tapped.
 */
package app.callbacks

import android.app.Dialog
import android.view.View

/**
 * Closes the dialog; which (1 exit No, 2 category picker close) does not change the result.
 */
class DismissListener(private val dialog: Dialog, private val which: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}

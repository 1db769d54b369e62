/*
 * Builds and shows a dialog during construction: a vertical layout with the message above an OK
 * button. The button's click is handed to ActionClickListener together with this dialog and case
 * 13.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.callbacks.ActionClickListener
import com.velbevel.swordsiptv.R

/** A message with one button; the button closes the dialog and runs the listener (ActionClickListener 13). */
class ActionDialog(context: Context, message: String, @JvmField var listener: Listener?) {
    /**
     * Created and shown in init and never cleared here, so it stays non-null unless a caller
     * replaces it.
     */
    @JvmField
    var dialog: Dialog? = Dialog(context)

    interface Listener {
        fun onAction()
    }

    init {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(TextView(context).apply { text = message })
        layout.addView(Button(context).apply {
            text = context.getString(R.string.ok)
            setOnClickListener(ActionClickListener(this@ActionDialog, 13))
        })
        dialog?.setContentView(layout)
        dialog?.show()
    }
}

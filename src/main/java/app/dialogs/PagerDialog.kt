/*
 * Builds and shows a dialog during construction: one text view above a back button. currentIndex
 * picks which of items is displayed, and clicks go to ActionClickListener with case 14.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.callbacks.ActionClickListener
import com.velbevel.swordsiptv.R

/** Shows one of several texts at a time; "back" steps to the previous one (ActionClickListener 14). */
class PagerDialog(context: Context, @JvmField val items: List<String>) {
    @JvmField
    var currentIndex = 0
    private val text = TextView(context)

    init {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(text)
        layout.addView(Button(context).apply {
            setText(R.string.back)
            setOnClickListener(ActionClickListener(this@PagerDialog, 14))
        })
        val dialog = Dialog(context)
        dialog.setContentView(layout)
        showCurrent()
        dialog.show()
    }

    /**
     * Redraws the text for currentIndex, so callers must call it after changing the index. An
     * index outside items shows an empty text instead of throwing.
     */
    fun showCurrent() {
        text.text = items.getOrNull(currentIndex) ?: ""
    }
}

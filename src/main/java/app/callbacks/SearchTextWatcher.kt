/*
 * Filters the category activity's list on every text change by passing the whole current text to
 * filterList; the other two hooks do nothing.
 */
package app.callbacks

import android.text.Editable
import android.text.TextWatcher
import com.velbevel.devplayer.activities.CategoryActivity

class SearchTextWatcher(
    private val activity: CategoryActivity
) : TextWatcher {
    override fun afterTextChanged(s: Editable) {}
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        activity.filterList(s.toString())
    }
}

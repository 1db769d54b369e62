/*
 * Reacts to a sort change by asking the category activity's current fragment, if there is one, to
 * refresh.
 */
package app.callbacks

import com.velbevel.devplayer.activities.CategoryActivity
import app.interfaces.SortCallback

class CategoryRefreshCallback(
    private val activity: CategoryActivity
) : SortCallback {
    override fun onSortChanged() {
        activity.categoryFragment?.refresh()
    }
}

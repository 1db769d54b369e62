package app.callbacks

import com.velbevel.devplayer.activities.CategoryActivity
import interfaces.SortCallback

class CategoryRefreshCallback(
    private val activity: CategoryActivity
) : SortCallback {
    override fun onRefreshRequested() {
        // Nothing happens while categoryFragment is null.
        activity.categoryFragment?.refresh()
    }
}

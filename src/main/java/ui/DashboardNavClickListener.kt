/*
 * Tile click listener: cases 0 and 1 open list screens with a "type" extra, and any other case
 * switches user.
 */
package ui

import android.content.Intent
import android.view.View
import com.velbevel.devplayer.activities.CategoryActivity
import com.velbevel.devplayer.activities.MultiUserActivity
import com.velbevel.devplayer.activities.NewDashboardActivity
import com.velbevel.devplayer.activities.StreamFragmentActivity

/**
 * Dashboard tiles: 0 catch-up (live channels with an archive), 1 series, 2 switch user.
 */
class DashboardNavClickListener(
    private val activity: NewDashboardActivity,
    private val case: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (case) {
            // "catchup" goes to StreamFragmentActivity, while "series" goes to CategoryActivity
            // under the same extra key.
            0 -> activity.startActivity(
                Intent(activity, StreamFragmentActivity::class.java).putExtra("type", "catchup")
            )
            1 -> activity.startActivity(
                Intent(activity, CategoryActivity::class.java).putExtra("type", "series")
            )
            else -> {
                // Switching user also finishes the dashboard, so Back does not return to it.
                activity.startActivity(Intent(activity, MultiUserActivity::class.java))
                activity.finish()
            }
        }
    }
}

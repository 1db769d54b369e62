/*
 * Tool click listener; case 0 goes through a confirmation dialog, and the others open screens
 * directly.
 */
package ui

import android.content.Intent
import android.view.View
import app.auth.DialogHelper
import app.callbacks.DashboardCallback
import com.velbevel.devplayer.activities.NewDashboardActivity
import com.velbevel.devplayer.activities.NewSettingsActivity
import com.velbevel.devplayer.activities.RecordingActivity

/**
 * Dashboard tools: 0 refresh all data (asks first), 1 recordings, 2 settings.
 */
class DashboardToolClickListener(
    private val activity: NewDashboardActivity,
    private val case: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any case other than 0 or 1 opens settings.
        when (case) {
            // The dialog gets scope "all" and a DashboardCallback tied to this activity.
            0 -> DialogHelper.showRefreshDialog(activity, "all", DashboardCallback(activity))
            1 -> activity.startActivity(Intent(activity, RecordingActivity::class.java))
            else -> activity.startActivity(Intent(activity, NewSettingsActivity::class.java))
        }
    }
}

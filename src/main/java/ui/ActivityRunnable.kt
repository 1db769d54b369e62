/*
 * Runnable chosen by a case number, each case casting host to one specific activity; a host of the
 * wrong type throws ClassCastException, and unknown cases do nothing. Cases 1 to 3 update the
 * speed test screen, 4 routes on from the splash screen, and 7 hides a file player's controls.
 */
package ui

import android.content.Intent
import app.auth.ToastUtils
import app.callbacks.UiRunnable
import app.data.CredentialPrefs
import com.velbevel.devplayer.activities.NewDashboardActivity
import com.velbevel.devplayer.activities.SpeedTestActivity
import com.velbevel.devplayer.activities.SplashActivity
import com.velbevel.devplayer.activities.WelcomeActivity
import com.velbevel.ndplayer.player.FilePlayerActivity
import com.velbevel.swordsiptv.R

/** Numbered screen runnables; the case picks the host's type and the job. */
class ActivityRunnable(private val host: Any, private val case: Int) : Runnable {

    override fun run() {
        when (case) {
            1 -> {
                // Speed test: the test server never answered; the button offers a new test.
                val activity = host as SpeedTestActivity
                ToastUtils.makeText(activity, activity.getString(R.string.no_connection), 3000, 3).show()
                // UiRunnable case 0 is run directly on this same thread rather than posted.
                UiRunnable(activity, 0).run()
            }
            2 -> {
                // Speed test started: the button waits while the nearest server is chosen.
                val activity = host as SpeedTestActivity
                activity.findViewById<android.widget.Button>(R.id.test_button)?.isEnabled = false
                activity.findViewById<android.widget.TextView>(R.id.serverNameText)?.text = activity.getString(R.string.selecting_best_server)
            }
            // Shows a toast when no speed-test server could be picked.
            3 -> {
                val activity = host as SpeedTestActivity
                ToastUtils.makeText(activity, activity.getString(R.string.no_server_found), 3000, 3).show()
            }
            4 -> {
                // Splash: the dashboard when a login is stored, else the welcome screen.
                val activity = host as SplashActivity
                // Guards against a second launch if this runs twice or the splash is already
                // closing.
                if (activity.isLaunched || activity.isFinishing) return
                activity.isLaunched = true
                val url = CredentialPrefs.prefs?.getString("url", "") ?: ""
                // An empty saved URL means no login is stored, so the user goes to
                // WelcomeActivity.
                val target = if (url.isEmpty()) WelcomeActivity::class.java else NewDashboardActivity::class.java
                activity.startActivity(Intent(activity, target))
                // Finishing removes the splash from the back stack.
                activity.finish()
            }
            // host must be a FilePlayerActivity here.
            7 -> (host as FilePlayerActivity).hideControls()
        }
    }
}

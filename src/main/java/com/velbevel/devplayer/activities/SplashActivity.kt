/*
 * Shows a full-screen splash layout and, two seconds after creation, runs an ActivityRunnable
 * built with this activity and code 4 on the main thread. Orientation is applied whenever the
 * configuration changes, and both locale and orientation are applied again on every resume.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import ui.ActivityRunnable
import app.auth.LocaleHelper
import app.auth.PermissionUtils
import app.auth.SessionUtils
import app.callbacks.BaseActivity
import com.velbevel.swordsiptv.R
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseActivity() {

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        SessionUtils.applyOrientation(newConfig.orientation, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window flags and the theme are set before super.onCreate and setContentView, so they
        // are in place when the layout is inflated.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        PermissionUtils.applyTheme(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        // Reset on every creation of this activity.
        isLaunched = false
        companyName?.visibility = View.GONE
        textDevBy?.visibility = View.GONE
        companyName?.text = getString(R.string.velbevel)
        // Run the splash action after the delay
        Handler(Looper.getMainLooper()).postDelayed(
            ActivityRunnable(this, 4),
            2000
        )
    }

    // Runs on every resume, not only the first, so locale and orientation are applied again when
    // the user returns to this screen.
    override fun onResume() {
        super.onResume()
        LocaleHelper.applyLocale(this)
        SessionUtils.applyOrientation(resources.configuration.orientation, this)
    }

}

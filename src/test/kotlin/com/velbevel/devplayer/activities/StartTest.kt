/*
 * Checks where the splash screen leads: to the welcome screen without stored credentials, and to
 * the dashboard with them.
 */
package com.velbevel.devplayer.activities

import android.os.Looper
import app.data.CredentialPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun screenAfterSplash(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advancing the main looper three seconds runs delayed work posted by the splash screen
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun freshInstallOpensWelcome() {
        assertEquals(WelcomeActivity::class.java.name, screenAfterSplash())
    }

    @Test
    fun storedLoginOpensDashboard() {
        // Only the stored values are expected to decide the route, so an address with no server
        // suffices.
        CredentialPrefs.prefs!!.edit().putString("url", "http://127.0.0.1:1/")
            .putString("username", "demo").putString("password", "demo").commit()
        assertEquals(NewDashboardActivity::class.java.name, screenAfterSplash())
    }
}

/*
 * Runs the app from its splash screen under Robolectric and prints what the first real screen
 * shows.
 */
package launch

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velbevel.devplayer.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app under Robolectric (its host here): runs SplashActivity, waits out the splash, opens the
 * screen it starts and prints that screen's activity and visible texts. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // idleFor advances the paused looper's clock by 3 s, so a delayed start from the splash
        // fires at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // When the splash starts nothing, the test prints a note and returns, so it still passes.
        val intent = shadowOf(splash).nextStartedActivity ?: return println("Splash opened nothing")
        // The started class is loaded by name and built with the same intent, so the screen gets
        // its extras.
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        // One more idle runs the work the screen posted during setup before its texts are read.
        shadowOf(Looper.getMainLooper()).idle()
        println("Screen: ${screen.javaClass.name}")
        texts(screen.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        // A view that is not shown, whether hidden itself or through an ancestor, drops its whole
        // subtree.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}

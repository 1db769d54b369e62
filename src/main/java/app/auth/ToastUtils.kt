/*
 * Wraps Toast.makeText and maps milliseconds onto the two platform lengths.
 */
package app.auth

import android.content.Context
import android.widget.Toast
import com.velbevel.devplayer.activities.AppActivity

/** The app's toast: durations above 2 s are long toasts. type (0/1 info, 3 error) is kept for the callers. */
object ToastUtils {
    @JvmStatic
    fun makeText(context: Context?, message: String?, durationMs: Int, type: Int): Toast {
        // A null context falls back to the AppActivity instance; the !! throws when no instance
        // exists.
        val ctx = context ?: AppActivity.getInstance()!!
        return Toast.makeText(ctx, message, if (durationMs > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
    }
}

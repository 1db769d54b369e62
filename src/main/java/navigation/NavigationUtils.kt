/*
 * Static helper that starts an activity by class with a plain explicit intent and no extras.
 */
package navigation

import android.app.Activity
import android.content.Intent

/** Opens a screen of the app. */
object NavigationUtils {
    @JvmStatic
    fun startActivity(activity: Activity, cls: Class<*>) = activity.startActivity(Intent(activity, cls))
}

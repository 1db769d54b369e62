/*
 * Delegates to ActionClickListener with action 16 and then, if asked, finishes the calling screen.
 */
package app.auth

import android.app.Activity
import app.callbacks.ActionClickListener

/** Help and Support: opens the help document in a browser (device_not_supported when none). */
object HelpNavigator {
    @JvmStatic
    fun openSupport(activity: Activity, closeScreen: Boolean) {
        // The action is triggered directly, with no clicked view.
        ActionClickListener(activity, 16).onClick(null)
        if (closeScreen) activity.finish()
    }
}

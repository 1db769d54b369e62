/*
 * Provides dialog buttons for missing external players. The install buttons open the player's
 * store page and close the screen. The cancel buttons dismiss the dialog and close the screen with
 * a result code.
 */
package app.callbacks

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

/** Opens the store page of [pkg] (Play Store app, else its web page), with extra intent flags. */
fun openStorePage(activity: Activity, pkg: String, flags: Int) {
    try {
        // The market scheme needs a store app; without one, ActivityNotFoundException sends the
        // same package to the web page.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")).addFlags(flags))
    } catch (e: ActivityNotFoundException) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg")).addFlags(flags))
    }
    // Reached only when one of the two starts succeeded.
    activity.finish()
}

/** "Install it" of the missing-VLC dialog. */
class InstallVlcListener(private val activity: Activity, private val flags: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = openStorePage(activity, "org.videolan.vlc", flags)
}

/** "Install it" of the missing-MX dialog. */
class InstallMxListener(private val activity: Activity) : DialogInterface.OnClickListener {
    /**
     * MX gets no extra flags, unlike the VLC listener.
     */
    override fun onClick(dialog: DialogInterface, which: Int) = openStorePage(activity, "com.mxtech.videoplayer.ad", 0)
}

/** "Cancel" of the missing-VLC dialog: closes the screen with [result]. */
class CancelVlcListener(private val activity: Activity, private val result: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // The result is set before finish, so the calling screen receives it.
        activity.setResult(result)
        activity.finish()
    }
}

/** "Cancel" of the missing-MX dialog: closes the screen with [result]. */
class CancelMxListener(private val activity: Activity, private val result: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.setResult(result)
        activity.finish()
    }
}

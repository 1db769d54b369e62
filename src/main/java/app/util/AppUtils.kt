/*
 * Keeps at most one progress dialog. showProgress dismisses any previous one before showing a new
 * non-cancelable dialog, and dismissProgress closes and forgets it.
 */
package app.util

import android.app.ProgressDialog
import android.content.Context
import android.os.Environment
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.swordsiptv.R

/** The shared progress dialog and small UI helpers. */
object AppUtils {
    private var progress: ProgressDialog? = null

    @JvmStatic
    fun showProgress(context: Context) {
        dismissProgress()
        progress = ProgressDialog(context).apply {
            setMessage(context.getString(R.string.please_wait))
            setCancelable(false)
            show()
        }
    }

    @JvmStatic
    fun dismissProgress() {
        // dismiss can throw when the dialog's window is already gone, for example after its
        // activity finished. The error is printed and the reference is still cleared.
        try {
            progress?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        progress = null
    }

    /** Base folder of the app's own files (VPN certificates, backups). */
    @JvmStatic
    fun getStoragePath(): String =
        (AppActivity.getInstance()?.getExternalFilesDir(null) ?: Environment.getExternalStorageDirectory()).absolutePath

}

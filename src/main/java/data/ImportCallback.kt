/*
 * Shows the EPG failure toast, and runOnUiThread lets it be called from a worker thread. The
 * values 3000 and 3 are passed to ToastUtils as they stand.
 */
package data

import app.auth.ToastUtils
import com.velbevel.devplayer.activities.ImportEPGActivity
import com.velbevel.swordsiptv.R

/** Tells the EPG import screen that no EPG could be imported. */
class ImportCallback(private val activity: ImportEPGActivity) {
    fun onFailed() {
        activity.runOnUiThread {
            ToastUtils.makeText(activity, activity.getString(R.string.epg_import_failed), 3000, 3).show()
        }
    }
}

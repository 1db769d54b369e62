/*
 * On confirmation, deletes the favourites of the item's stream type. Items at position 4 and above
 * delete rows for that stream type and the current user from the playlist database's favourite
 * table; lower positions go through FavouriteDbHelper. Both branches then refresh the favourites
 * and show a success toast, while a failed playlist delete shows an error toast and returns early.
 * Cancelling does nothing.
 */
package app.callbacks

import app.auth.ToastUtils
import com.velbevel.devplayer.activities.ClearActivity
import com.velbevel.swordsiptv.R
import app.prefs.AppPreferences
import database.FavouriteDbHelper
import app.data.PlaylistDatabase
import app.prefs.SortPrefs
import app.interfaces.ConfirmCallback
import models.SettingItem
import utils.FavouriteUtils

class FavouriteDeleteCallback(
    private val data: SettingItem,
    private val activity: ClearActivity
) : ConfirmCallback {

    override fun onConfirm() {
        if (data.position >= 4) {
            val database = PlaylistDatabase.getInstance()
            try {
                database.database = database.getWritableDatabase()
                database.database?.delete(SortPrefs.tableName("favourite"),
                    "stream_type=? AND userid=?",
                    arrayOf(data.streamType.toString(), AppPreferences.prefs?.getString("userId", "-1")
                        ?: "-1"))
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.makeText(activity, activity.getString(R.string.error_on_remove_tofav), 3000, 3).show()
                return
            } finally {
                // The finally block also runs on the early return from the catch, so the database
                // is closed on the error path too.
                database.database?.close()
            }
        } else {
            FavouriteDbHelper(
                activity
            ).deleteFavourites(data.streamType ?: "")
        }

        // Runs after either branch once the delete went through.
        FavouriteUtils.refreshFavourites(
            data.streamType
        )

        ToastUtils.makeText(activity, activity.getString(R.string.delete_successfully), 2000, 0).show()
    }

    override fun onCancel() {}
}

/*
 * Deletes from the recent_watch table the rows of one stream type for the stored userId, which
 * defaults to "-1" when none is stored.
 */
package database

import android.content.Context
import app.data.PlaylistDatabase
import app.prefs.AppPreferences

/** Clear Data for the first entries: removes the current user's recently watched items of a type. */
class FavouriteDbHelper(private val context: Context) {
    /**
     * Returns the number of rows deleted. The database opened for this call is closed in finally
     * even if delete throws.
     */
    fun deleteFavourites(streamType: String): Int {
        val database = PlaylistDatabase(context)
        try {
            return database.writableDatabase.delete(PlaylistDatabase.tableFor("recent_watch"), "stream_type=? AND userid=?",
                arrayOf(streamType, AppPreferences.prefs?.getString("userId", "-1") ?: "-1"))
        } finally {
            database.close()
        }
    }
}

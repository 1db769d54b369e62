/*
 * Thin wrapper that normalises a recent-watch type and deletes one entry through PlaylistDatabase.
 */
package storage

import android.content.Context
import app.data.PlaylistDatabase

/**
 * Removes one stream from the user's recently watched list. type is the list's stream type,
 * with or without the "recent_watch_" prefix ("movie", "recent_watch_series", ...).
 */
class PlaylistRemover(private val context: Context) {
    fun remove(id: String?, type: String): Int {
        // For example, "recent_watch_series" becomes "series" while "movie" stays as it is;
        // returns removeItems' result.
        return PlaylistDatabase(context).removeItems(id, type.removePrefix("recent_watch_"), "recent_watch")
    }
}

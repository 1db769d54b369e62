/*
 * Reloads one stream type's favourite items from the playlist database and replaces the matching
 * cache's list with them.
 */
package utils

import app.data.PlaylistDatabase
import cache.LiveCache
import cache.MovieCache
import cache.SeriesCache

/** Keeps the in-memory favourites of a type in step with the store. */
object FavouriteUtils {
    @JvmStatic
    fun refreshFavourites(streamType: String?) {
        val list = when (streamType) {
            "live", "movie", "series" -> PlaylistDatabase.getInstance().getItems("favourite", streamType)
            else -> return
        }
        // Only live, movie and series get here, because any other type, including null, returned
        // before reaching the database; that is why the else branch means series.
        when (streamType) {
            "live" -> LiveCache.cached = list
            "movie" -> MovieCache.cached = list
            else -> SeriesCache.cached = list
        }
    }
}

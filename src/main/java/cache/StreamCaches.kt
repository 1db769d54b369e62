/*
 * Three process-wide holders, one per stream type, each with a single volatile nullable list. Null
 * means nothing is held yet. @JvmField makes each list a plain static field for Java callers.
 */
package cache

import com.velbevel.devplayer.models.StreamDataModel

/*
 * The favourites of each stream type, kept in memory once read from the store; StreamMenu's
 * clearCache drops one after a favourite of that type was added or removed.
 */

object LiveCache {
    @Volatile
    @JvmField
    var cached: ArrayList<StreamDataModel>? = null
}

object MovieCache {
    @Volatile
    @JvmField
    var cached: ArrayList<StreamDataModel>? = null
}

object SeriesCache {
    @Volatile
    @JvmField
    var cached: ArrayList<StreamDataModel>? = null
}

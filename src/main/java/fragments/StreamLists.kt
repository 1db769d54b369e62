/*
 * Reads the category and stream lists that every stream screen shows, and decides what a click or
 * long click on a stream does. The negative ids name the built-in lists. loadCategories puts them
 * ahead of the provider's categories, and loadStreams, menuType and openStream recognise them by
 * id. Each function opens its own PlaylistDatabase and closes it before returning. Live, movie and
 * series favourites are kept in their caches after the first read.
 */
package fragments

import android.content.Context
import android.content.Intent
import android.view.View
import app.auth.StreamLauncher
import app.cache.MovieCategoryCache
import app.data.ParentalControl
import app.data.PlaylistDatabase
import app.prefs.AppPreferences
import cache.LiveCache
import cache.MovieCache
import cache.SeriesCache
import com.velbevel.devplayer.activities.CatchUpActivity
import com.velbevel.devplayer.activities.ShowMovieDetailActivity
import com.velbevel.devplayer.activities.ShowSeriesDetailActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R

/** Category ids of the lists that are not provider categories. */
const val ALL_CATEGORY = "-1"
const val FAVOURITE_CATEGORY = "-2"
const val RECENT_CATEGORY = "-4"

/**
 * The lists a type offers, in this order: all, favourites, recently watched, the user's playlists
 * of that type, then the provider's categories in the stored sort order ("2" A to Z, "3" Z to A,
 * otherwise as loaded).
 */
fun loadCategories(context: Context, type: String, sortCode: String?): ArrayList<CategoryModel> {
    val db = PlaylistDatabase(context)
    val list = ArrayList<CategoryModel>()
    // Settings (customization, parental control) decide which of these lists show.
    val prefs = AppPreferences.prefs
    // The two hide switches act only on movies; the favourites entry is always listed.
    if (!(type == "movie" && prefs?.getBoolean("hideAllMovieCat", false) == true))
        list.add(pseudoCategory(ALL_CATEGORY, context.getString(R.string.all)))
    list.add(pseudoCategory(FAVOURITE_CATEGORY, context.getString(R.string.favourites)))
    if (!(type == "movie" && prefs?.getBoolean("hideRecentWatchMovie", false) == true))
        list.add(pseudoCategory(RECENT_CATEGORY, context.getString(R.string.recently_watched)))
    // The user's playlists of this type come right after the built-in lists and are never sorted.
    list.addAll(db.getPlaylistCategories("playlist_category", type, true))
    // Movie categories are read once into MovieCategoryCache. The copy keeps the removal and
    // sorting below from changing the cached list. Catch-up uses the live categories.
    val provider = if (type == "movie") ArrayList(MovieCategoryCache.cachedCategories ?: db.getCategories(type).also { MovieCategoryCache.cachedCategories = it })
        else db.getCategories(if (type == "catchup") "live" else type)
    // With no stored value, the switch counts as on, so locked categories are dropped by id unless
    // the user turned it off.
    if (prefs?.getBoolean("hideParentalLockedCat", true) == true) {
        val locked = ParentalControl(context).lockedCategories()
        provider.removeAll { it.categoryId in locked }
    }
    // Sorting compares lower-cased names, with null read as "". So B, a, c sorted with "2" gives
    // a, B, c. Any other code keeps the order read from the store.
    when (sortCode) {
        "2" -> provider.sortBy { it.categoryName.orEmpty().lowercase() }
        "3" -> provider.sortByDescending { it.categoryName.orEmpty().lowercase() }
    }
    list.addAll(provider)
    db.close()
    return list
}

private fun pseudoCategory(id: String, name: String): CategoryModel {
    val model = CategoryModel()
    model.categoryId = id
    model.categoryName = name
    return model
}

/**
 * The streams of one list from the store: a provider category, all of a type, the favourites,
 * the recently watched ones or one of the user's playlists. type "catchup" lists the live
 * channels that keep an archive.
 */
fun loadStreams(context: Context, type: String, categoryId: String): ArrayList<StreamDataModel> {
    val db = PlaylistDatabase(context)
    // The order of the branches matters. catchup is checked first, so any id under catchup reads
    // live streams with tvArchive "1". A playlist id then wins over the built-in ids.
    return when {
        type == "catchup" -> ArrayList(db.getStreams("live", categoryId).filter { it.tvArchive == "1" })
        // isPlaylist opens a second PlaylistDatabase for the check.
        isPlaylist(context, type, categoryId) -> db.getPlaylistStreams(categoryId)
        categoryId == FAVOURITE_CATEGORY -> favourites(db, type)
        // Marked with the recent-watch id, so the options menu offers "delete".
        categoryId == RECENT_CATEGORY -> db.getItems("recent_watch", type).onEach { it.categoryId = RECENT_CATEGORY }
        // "Hide uncategorised live": the all-channels list leaves out channels without a category.
        type == "live" && categoryId == ALL_CATEGORY && AppPreferences.prefs?.getBoolean("hideUnCategoryLiveEnable", false) == true ->
            ArrayList(db.getStreams(type, categoryId).filter { !it.categoryId.isNullOrEmpty() })
        else -> db.getStreams(type, categoryId)
    }.also { db.close() }
}

/**
 * True when the id is one of the user's playlist categories of this type. It opens and closes its
 * own database.
 */
fun isPlaylist(context: Context, type: String, categoryId: String): Boolean {
    val db = PlaylistDatabase(context)
    return db.getPlaylistCategories("playlist_category", type, true).any { it.categoryId == categoryId }.also { db.close() }
}

/** The favourites of a type, from its in-memory cache when it holds them. */
private fun favourites(db: PlaylistDatabase, type: String): ArrayList<StreamDataModel> {
    // Only live, movie and series are cached. Other types, such as radio, are read from the store
    // every time.
    val cached = when (type) {
        "live" -> LiveCache.cached
        "movie" -> MovieCache.cached
        "series" -> SeriesCache.cached
        else -> null
    }
    // The cached list itself is returned, not a copy, so a caller that changes it changes the
    // cache.
    if (cached != null) return cached
    val list = db.getItems("favourite", type)
    when (type) {
        "live" -> LiveCache.cached = list
        "movie" -> MovieCache.cached = list
        "series" -> SeriesCache.cached = list
    }
    return list
}

/**
 * The list type the stream options menu is given for a stream of this list.
 */
fun menuType(context: Context, type: String, categoryId: String): String = when {
    // Favourites are checked first, whatever the type.
    categoryId == FAVOURITE_CATEGORY -> "favourite"
    // Only movie and series get a recent-watch menu, e.g. "recent_watch_movie". Recent live
    // channels fall through to the playlist check and then to their own type.
    categoryId == RECENT_CATEGORY && (type == "movie" || type == "series") -> "recent_watch_$type"
    isPlaylist(context, type, categoryId) -> "playlist"
    else -> type
}

/**
 * A click on a stream: a live channel (or, with a cast session, the cast menu at the row) or radio
 * plays and goes to the recently watched list, a movie or series opens its detail screen, a
 * catch-up channel opens its archive.
 */
fun openStream(context: Context, anchor: View, model: StreamDataModel, type: String, categoryId: String) {
    when (type) {
        "catchup" -> context.startActivity(
            Intent(context, CatchUpActivity::class.java).putExtra("stream_id", model.streamId)
        )
        "live", "radio" -> {
            // The channel is written to recently watched before playback starts, and the database
            // opened for the write is closed at once.
            PlaylistDatabase(context).apply { insert(arrayListOf(model), "recent_watch", false) }.close()
            // Only live channels take the cast path, which needs the row view as the anchor for
            // its menu.
            if (type == "radio") StreamLauncher.playLiveStream(context, model, categoryId, type)
            else StreamLauncher.playStreamWithCast(context, anchor, model, categoryId, type)
        }
        else -> {
            // Every type that is not catchup, live or radio opens a detail screen: the series
            // screen for series, the movie screen for everything else.
            val target = if (type == "series") ShowSeriesDetailActivity::class.java else ShowMovieDetailActivity::class.java
            // The stream goes in the "model" extra, which DetailViewModelFactory reads for the
            // series screen.
            context.startActivity(
                Intent(context, target)
                    .putExtra("type", type)
                    .putExtra("model", model)
                    .putExtra("category_id", categoryId)
            )
        }
    }
}

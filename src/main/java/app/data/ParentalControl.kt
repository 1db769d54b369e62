/*
 * Reads and writes the parental PIN and the set of locked category ids in the app's preferences
 * file. isLocked checks a category directly, or first finds a live channel's category in the
 * store.
 */
package app.data

import android.content.Context
import app.prefs.AppPreferences
import fragments.ALL_CATEGORY
import fragments.loadStreams

/**
 * The parental lock: the PIN and the locked category ids, kept in the app's preferences file.
 * A channel is locked when its category is.
 */
class ParentalControl(private val context: Context) {
    private val prefs = context.getSharedPreferences(AppPreferences.FILE_NAME, Context.MODE_PRIVATE)

    /**
     * The default is returned when no PIN is stored.
     */
    fun getPassword(default: String): String = prefs.getString(KEY_PIN, default) ?: default

    fun setPassword(pin: String) {
        prefs.edit().putString(KEY_PIN, pin).apply()
    }

    fun lockedCategories(): Set<String> = prefs.getStringSet(KEY_CATEGORIES, emptySet()) ?: emptySet()

    fun setCategoryLocked(categoryId: String, locked: Boolean) {
        // The set is copied because one returned by getStringSet must not be changed in place.
        // Adding an id already present, or removing one that is missing, changes nothing.
        val set = lockedCategories().toMutableSet()
        if (locked) set.add(categoryId) else set.remove(categoryId)
        prefs.edit().putStringSet(KEY_CATEGORIES, set).apply()
    }

    /**
     * isCategory: [key] is a category id. Otherwise [key] and [name] are a live channel's id (its URL
     * for M3U) and name, and its category is looked up in the store.
     */
    fun isLocked(key: String?, name: String?, isCategory: Boolean): Boolean {
        val locked = lockedCategories()
        // When nothing is locked, the store is never read.
        if (key == null || locked.isEmpty()) return false
        if (isCategory) return key in locked
        // Both the id and the name must match. An unknown channel has no category, so it is not
        // locked.
        val channel = loadStreams(context, "live", ALL_CATEGORY).firstOrNull { it.streamIdOrUrl == key && it.name == name }
        return channel?.categoryId in locked
    }

    companion object {
        const val KEY_PIN = "parental_password"
        const val KEY_CATEGORIES = "parental_locked_categories"
    }
}

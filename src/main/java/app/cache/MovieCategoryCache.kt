/*
 * A single shared slot; PlaylistDatabase.insertCategories and clear reset it to null.
 */
package app.cache

import com.velbevel.devplayer.models.CategoryModel

/**
 * The provider's movie categories once read from the store; dropped when categories are stored
 * again or the "hide all movies" setting changes, so the next list is rebuilt.
 */
object MovieCategoryCache {
    /**
     * Volatile, so a reset made on one thread is seen by the others.
     */
    @Volatile
    @JvmField
    var cachedCategories: ArrayList<CategoryModel>? = null
}

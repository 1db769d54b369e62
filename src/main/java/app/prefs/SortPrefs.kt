/*
 * Looks up per-list sort choices and list tables.
 */
package app.prefs

/** The sort order chosen per list type (stored by SessionUtils.setSortOrder) and the list tables. */
object SortPrefs {
    @JvmStatic
    fun getSortValue(type: String): String? = AppPreferences.prefs?.getString("sort_$type", "0")

    /** The table holding the given list ("favourite", "playlist", ...). */
    @JvmStatic
    fun tableName(list: String): String = app.data.PlaylistDatabase.tableFor(list)
}

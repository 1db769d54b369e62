/*
 * Wraps one SQLite file that holds four stream tables with one layout and two category tables with
 * another, every row tagged with the current user id. tableFor turns a list name into a table.
 * Each insert runs in one transaction and returns the number of rows added. Stream reads rebuild
 * each model from its JSON data column, so columns such as stream_id and num serve only for
 * lookups. Category writes and clear also reset MovieCategoryCache.
 */
package app.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.prefs.AppPreferences
import com.google.gson.Gson
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import fragments.ALL_CATEGORY

/**
 * The app's store, per user id (pref "userId", "-1" when none): the imported categories and
 * streams, favourites, playlists (categories and their streams) and recently watched streams.
 * Stream rows keep the model as JSON in "data" next to the columns that are queried.
 */
open class PlaylistDatabase(context: Context) : SQLiteOpenHelper(context, "playlist.db", null, 1) {

    /** The handle callers open themselves (getReadableDatabase) and close when done. */
    @JvmField
    var database: SQLiteDatabase? = null

    override fun onCreate(db: SQLiteDatabase) {
        for (table in STREAM_TABLES) {
            // All stream tables share one layout, so insert and queryStreams can treat them alike.
            db.execSQL("CREATE TABLE $table (id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, stream_type TEXT, stream_id TEXT, series_id TEXT, category_id TEXT, playlist_category_id TEXT, num TEXT, name TEXT, data TEXT)")
        }
        for (table in CATEGORY_TABLES) {
            db.execSQL("CREATE TABLE $table (id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, stream_type TEXT, category_id TEXT, category_name TEXT, parent_id TEXT)")
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops every table and recreates them, so the stored lists are lost.
        for (table in STREAM_TABLES + CATEGORY_TABLES) db.execSQL("DROP TABLE IF EXISTS $table")
        onCreate(db)
    }

    /** Stores categories in the table of [table] ("live_category", "playlist_category", ...). */
    fun insertCategories(list: ArrayList<CategoryModel>, table: String, replace: Boolean): Int {
        // "live_category" gives the type "live" and, through tableFor, the table table_categories.
        val type = table.removeSuffix("_category")
        // The cache is reset before writing, so the next reader rebuilds it from these rows.
        app.cache.MovieCategoryCache.cachedCategories = null
        val db = writableDatabase
        var count = 0
        db.beginTransaction()
        try {
            // replace removes only this user's rows whose stream_type equals the name before
            // _category; all other rows stay.
            if (replace) db.delete(tableFor(table), "userid=? AND stream_type=?", arrayOf(userId(), type))
            for (model in list) {
                val values = ContentValues()
                values.put("userid", userId())
                // Playlist categories keep each model's own stream type; the others take the type
                // from the table name.
                values.put("stream_type", if (table == "playlist_category") model.streamType else type)
                values.put("category_id", model.categoryId)
                values.put("category_name", model.categoryName)
                values.put("parent_id", model.parentId)
                // A failed insert returns -1 and is left out of the count, without stopping the
                // transaction.
                if (db.insert(tableFor(table), null, values) != -1L) count++
            }
            db.setTransactionSuccessful()
        } finally {
            // Without setTransactionSuccessful, for example after an exception, endTransaction
            // rolls back the delete and every insert.
            db.endTransaction()
        }
        return count
    }

    /** The provider's categories of a stream type, in the order they were loaded. */
    fun getCategories(type: String): ArrayList<CategoryModel> = queryCategories("table_categories", type)

    /** The user's playlists ([table] "playlist_category"), of [streamType] only when [byType]. */
    fun getPlaylistCategories(table: String, streamType: String?, byType: Boolean): ArrayList<CategoryModel> =
        queryCategories(tableFor(table), if (byType) streamType else null)

    private fun queryCategories(table: String, type: String?): ArrayList<CategoryModel> {
        val list = ArrayList<CategoryModel>()
        // A null type reads all of the user's rows; getPlaylistCategories passes null when byType
        // is false.
        val where = if (type == null) "userid=?" else "userid=? AND stream_type=?"
        val args = if (type == null) arrayOf(userId()) else arrayOf(userId(), type)
        // Ordering by id returns the rows in insertion order; use closes the cursor even when an
        // exception is thrown.
        readableDatabase.query(table, null, where, args, null, null, "id").use { cursor ->
            while (cursor.moveToNext()) {
                val model = CategoryModel()
                model.categoryId = cursor.getString(cursor.getColumnIndexOrThrow("category_id"))
                model.categoryName = cursor.getString(cursor.getColumnIndexOrThrow("category_name"))
                model.parentId = cursor.getString(cursor.getColumnIndexOrThrow("parent_id"))
                model.streamType = cursor.getString(cursor.getColumnIndexOrThrow("stream_type"))
                list.add(model)
            }
        }
        return list
    }

    /**
     * Adds streams to [list]: a stream type ("live", "movie", "series", "radio") for imported
     * streams, or "favourite", "playlist" (under the model's categoryId) or "recent_watch". A
     * stream already in a favourite or recent-watch list is moved to the end. [replace] clears
     * the user's rows of that list first. Returns the number of rows added.
     */
    fun insert(list: ArrayList<StreamDataModel>, listName: String, replace: Boolean): Int {
        // "favourite" maps to table_favourite, "recent_watch" to table_recent_watches and "live"
        // to table_streams.
        val table = tableFor(listName)
        val db = writableDatabase
        val gson = Gson()
        var count = 0
        db.beginTransaction()
        try {
            if (replace) {
                // Imported streams are cleared per type, with listName as the type; the user lists
                // lose every row of this user.
                if (table == "table_streams") db.delete(table, "userid=? AND stream_type=?", arrayOf(userId(), listName))
                else db.delete(table, "userid=?", arrayOf(userId()))
            }
            for (model in list) {
                // A model without a stream type takes listName, such as "live".
                val type = model.streamType ?: listName
                if (table == "table_favourite" || table == "table_recent_watches") {
                    val (column, id) = keyOf(model)
                    // Deleting the old row first gives the new one a higher id, so getItems, which
                    // orders by id DESC, shows it first.
                    db.delete(table, "userid=? AND stream_type=? AND $column=?", arrayOf(userId(), type, id.orEmpty()))
                }
                val values = ContentValues()
                values.put("userid", userId())
                values.put("stream_type", type)
                values.put("stream_id", model.streamId)
                values.put("series_id", model.seriesId)
                values.put("category_id", model.categoryId)
                // Only playlist rows fill playlist_category_id, the column that getPlaylistStreams
                // and removeItems match on.
                if (table == "table_playlist_stream") values.put("playlist_category_id", model.categoryId)
                values.put("num", model.num)
                values.put("name", model.name)
                // The whole model is stored as JSON, and readModel restores it from this column.
                values.put("data", gson.toJson(model))
                if (db.insert(table, null, values) != -1L) count++
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return count
    }

    /** Imported streams of a type; categoryId ALL_CATEGORY gives all of them. */
    fun getStreams(type: String, categoryId: String): ArrayList<StreamDataModel> =
        if (categoryId == ALL_CATEGORY) queryStreams("table_streams", "userid=? AND stream_type=?", arrayOf(userId(), type), "id")
        else queryStreams("table_streams", "userid=? AND stream_type=? AND category_id=?", arrayOf(userId(), type, categoryId), "id")

    /** The streams of a favourite or recent-watch list of one type, the latest first. */
    fun getItems(listName: String, type: String): ArrayList<StreamDataModel> =
        queryStreams(tableFor(listName), "userid=? AND stream_type=?", arrayOf(userId(), type), "id DESC")

    /**
     * Returns the streams of one playlist in the order they were added.
     */
    fun getPlaylistStreams(playlistId: String): ArrayList<StreamDataModel> =
        queryStreams("table_playlist_stream", "userid=? AND playlist_category_id=?", arrayOf(userId(), playlistId), "id")

    /** The live channel with this number, or null. */
    fun getChannelByNumber(number: String): StreamDataModel? =
        queryStreams("table_streams", "userid=? AND stream_type=? AND num=?", arrayOf(userId(), "live", number), "id").firstOrNull()

    private fun queryStreams(table: String, where: String, args: Array<String>, order: String): ArrayList<StreamDataModel> {
        val list = ArrayList<StreamDataModel>()
        // A row whose data column is null gives a null model from Gson and is skipped.
        readableDatabase.query(table, null, where, args, null, null, order).use { cursor ->
            while (cursor.moveToNext()) readModel(cursor)?.let { list.add(it) }
        }
        return list
    }

    /** The stream stored in the current row of a stream-table cursor. */
    fun readModel(cursor: Cursor): StreamDataModel? =
        Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow("data")), StreamDataModel::class.java)

    /** Whether the stream is in [listName] ("favourite", "playlist", "recent_watch"). */
    fun isFavourite(model: StreamDataModel?, listName: String): Boolean {
        if (model == null) return false
        // A series with a series id is matched on series_id and everything else on stream_id;
        // stream_type is not part of this check.
        val (column, id) = keyOf(model)
        // A limit of 1 is enough, because only whether a row exists matters.
        readableDatabase.query(tableFor(listName), arrayOf("id"), "userid=? AND $column=?", arrayOf(userId(), id.orEmpty()),
            null, null, null, "1").use { return it.count > 0 }
    }

    /** Removes the stream with this stream or series id from [listName] ("playlist": from [playlistId]); returns the rows removed. */
    fun removeItems(id: String?, streamType: String?, listName: String, playlistId: String? = null): Int =
        writableDatabase.delete(tableFor(listName), "userid=? AND stream_type=? AND (stream_id=? OR series_id=?) AND ifnull(playlist_category_id, '')=?",
            arrayOf(userId(), streamType.orEmpty(), id.orEmpty(), id.orEmpty(), if (listName == "playlist") playlistId.orEmpty() else ""))

    /** Opens the store ahead of an M3U import, which clears the lists (DownloadSource) once its playlist is in. */
    fun prepare() = writableDatabase

    /** Clears the user's imported categories and streams before a new import. */
    fun clear() {
        // Favourites, playlists and recent watches are left untouched.
        app.cache.MovieCategoryCache.cachedCategories = null
        val db = writableDatabase
        db.delete("table_categories", "userid=?", arrayOf(userId()))
        db.delete("table_streams", "userid=?", arrayOf(userId()))
    }

    /**
     * A series with series id 42 gives ("series_id", "42"); anything else gives ("stream_id",
     * streamId).
     */
    private fun keyOf(model: StreamDataModel): Pair<String, String?> =
        if (model.streamType == "series" && !model.seriesId.isNullOrEmpty()) "series_id" to model.seriesId
        else "stream_id" to model.streamId

    companion object {
        private val STREAM_TABLES = listOf("table_streams", "table_favourite", "table_playlist_stream", "table_recent_watches")
        private val CATEGORY_TABLES = listOf("table_categories", "table_playlist_categories")

        /**
         * Needs AppActivity.getInstance() to be non-null, or the !! throws; each call builds a new
         * helper.
         */
        @JvmStatic
        fun getInstance(): PlaylistDatabase = PlaylistDatabase(AppActivity.getInstance()!!)

        /** The table of a list name. */
        @JvmStatic
        fun tableFor(listName: String): String = when {
            // Exact names are tested before the _category suffix, so "playlist_category" reaches
            // its own table instead of table_categories.
            listName == "favourite" -> "table_favourite"
            listName == "playlist" -> "table_playlist_stream"
            // Any name that starts with recent_watch maps to table_recent_watches.
            listName.startsWith("recent_watch") -> "table_recent_watches"
            listName == "playlist_category" -> "table_playlist_categories"
            // "live_category" lands here, while names without the suffix, such as "live", end at
            // table_streams.
            listName.endsWith("_category") -> "table_categories"
            else -> "table_streams"
        }

        /**
         * "-1" is used while no user id is stored or the preferences are not loaded.
         */
        private fun userId(): String = AppPreferences.prefs?.getString("userId", "-1") ?: "-1"
    }
}

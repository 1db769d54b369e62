/*
 * Writes and reads JSON backups. writeBackup dumps every AppPreferences entry with a type tag,
 * then, for each app database, every user table's CREATE statement and rows, under the package
 * name. restoreBackup reads that layout back: it commits the preferences and recreates missing
 * tables. It replaces each table's rows inside one transaction per database, then clears the live,
 * movie and series caches. The progress helpers only forward to AppUtils.
 */
package auth

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import app.auth.clearCache
import app.prefs.AppPreferences
import app.util.AppUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * Backup files (.dev) hold the app's settings (the one preferences file) and every table of its
 * databases (favourites, playlists, recently watched, ...) as JSON.
 */
object BackupUtils {
    private fun backupDir(): File =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    @JvmStatic
    fun getBackupPath(): String = File(backupDir(), "backup.dev").path

    /** The newest .dev file in dir (the download folder when null), or "" when there is none. */
    @JvmStatic
    fun getRestorePath(dir: Any?): String {
        // dir may be a File or a path String; null and any other type fall back to the download
        // folder.
        val folder = (dir as? File) ?: (dir as? String)?.let { File(it) } ?: backupDir()
        // An unreadable folder makes listFiles return null, which yields "". Among several backups
        // the latest modification time wins.
        return folder.listFiles { f -> f.isFile && f.name.endsWith(".dev") }
            ?.maxByOrNull { it.lastModified() }?.path ?: ""
    }

    @JvmStatic
    fun showProgress(activity: Activity) = AppUtils.showProgress(activity)

    @JvmStatic
    fun hideProgress() = AppUtils.dismissProgress()

    fun writeBackup(context: Context, out: OutputStream): Boolean {
        val prefs = JSONObject()
        // Each value is stored as a type and value pair, so restore can pick the matching put
        // method. Sets become JSON arrays, and any type not listed is saved as a string.
        AppPreferences.prefs?.all?.forEach { (key, value) ->
            val type = when (value) {
                is Boolean -> "boolean"; is Int -> "int"; is Long -> "long"; is Float -> "float"
                is Set<*> -> "set"; else -> "string"
            }
            val v: Any? = if (value is Set<*>) JSONArray(value) else value
            prefs.put(key, JSONObject().put("type", type).put("value", v))
        }
        val databases = JSONObject()
        for (name in context.databaseList()) {
            // SQLite journal and WAL side files are skipped, so only database files themselves are
            // opened.
            if (name.endsWith("-journal") || name.endsWith("-wal") || name.endsWith("-shm")) continue
            val db = SQLiteDatabase.openDatabase(context.getDatabasePath(name).path, null, SQLiteDatabase.OPEN_READONLY)
            try {
                val tables = JSONObject()
                // SQLite's own tables and android_metadata are left out, since SQLite and the
                // framework create those themselves.
                db.rawQuery("SELECT name, sql FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null).use { t ->
                    while (t.moveToNext()) {
                        val rows = JSONArray()
                        db.rawQuery("SELECT * FROM \"" + t.getString(0) + "\"", null).use { c ->
                            while (c.moveToNext()) rows.put(readRow(c))
                        }
                        // Keeps the CREATE statement, so restore can build a table the device
                        // doesn't have yet.
                        tables.put(t.getString(0), JSONObject().put("sql", t.getString(1)).put("rows", rows))
                    }
                }
                databases.put(name, tables)
            } finally {
                // Closed in finally, so a failed query doesn't leave the database open.
                db.close()
            }
        }
        val root = JSONObject().put("app", context.packageName).put("prefs", prefs).put("databases", databases)
        // toByteArray encodes UTF-8, which matches how restoreBackup decodes the file.
        out.write(root.toString().toByteArray())
        out.flush()
        // Always true; an I/O or SQLite failure throws instead.
        return true
    }

    private fun readRow(c: Cursor): JSONObject {
        val row = JSONObject()
        for (i in 0 until c.columnCount) {
            // NULL and BLOB columns are not put, so they are absent from the row and the restore
            // insert leaves them out.
            when (c.getType(i)) {
                Cursor.FIELD_TYPE_INTEGER -> row.put(c.getColumnName(i), c.getLong(i))
                Cursor.FIELD_TYPE_FLOAT -> row.put(c.getColumnName(i), c.getDouble(i))
                Cursor.FIELD_TYPE_STRING -> row.put(c.getColumnName(i), c.getString(i))
            }
        }
        return row
    }

    /** Puts the settings and lists of a backup back; false when the file is no backup. */
    fun restoreBackup(context: Context, input: InputStream): Boolean {
        // A file that isn't JSON returns false before anything is changed.
        val root = try {
            JSONObject(input.readBytes().toString(Charsets.UTF_8))
        } catch (e: Exception) {
            return false
        }
        // Both sections must be present, or the file is rejected untouched.
        val prefs = root.optJSONObject("prefs") ?: return false
        val databases = root.optJSONObject("databases") ?: return false
        // AppPreferences.init must have run, otherwise restore returns false.
        val editor = AppPreferences.prefs?.edit() ?: return false
        // Backup keys overwrite existing ones; keys absent from the backup are kept.
        for (key in prefs.keys()) {
            val entry = prefs.getJSONObject(key)
            // Floats come back from JSON as doubles and are narrowed; an unknown type tag is
            // restored as a string.
            when (entry.getString("type")) {
                "boolean" -> editor.putBoolean(key, entry.getBoolean("value"))
                "int" -> editor.putInt(key, entry.getInt("value"))
                "long" -> editor.putLong(key, entry.getLong("value"))
                "float" -> editor.putFloat(key, entry.getDouble("value").toFloat())
                "set" -> {
                    val items = entry.getJSONArray("value")
                    editor.putStringSet(key, (0 until items.length()).map { items.getString(it) }.toSet())
                }
                else -> editor.putString(key, entry.getString("value"))
            }
        }
        // commit writes synchronously, so the preferences are on disk before the databases are
        // touched.
        editor.commit()
        for (name in databases.keys()) {
            val tables = databases.getJSONObject(name)
            // Creates the database file when the device doesn't have it yet.
            val db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null)
            try {
                // One transaction per database. If any table fails, finally ends it without
                // success and that database rolls back, while databases restored earlier stay
                // restored.
                db.beginTransaction()
                for (table in tables.keys()) {
                    val data = tables.getJSONObject(table)
                    db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", arrayOf(table)).use {
                        // Only a missing table is created from the stored SQL; an existing table
                        // keeps its current schema.
                        if (!it.moveToFirst()) db.execSQL(data.getString("sql"))
                    }
                    // Existing rows are deleted, so the table ends up holding exactly the backup's
                    // rows.
                    db.delete("\"" + table + "\"", null, null)
                    val rows = data.getJSONArray("rows")
                    for (i in 0 until rows.length()) {
                        val row = rows.getJSONObject(i)
                        val values = ContentValues()
                        for (col in row.keys()) {
                            // JSON numbers parse as Int, Long or Double, and an Int such as 5 is
                            // widened to 5L. Any other value is stored as text.
                            when (val v = row.get(col)) {
                                is Int -> values.put(col, v.toLong())
                                is Long -> values.put(col, v)
                                is Double -> values.put(col, v)
                                else -> values.put(col, v.toString())
                            }
                        }
                        // A constraint failure throws and aborts this database's transaction
                        // instead of skipping the row.
                        db.insertOrThrow("\"" + table + "\"", null, values)
                    }
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
                db.close()
            }
        }
        // Cached lists are cleared for the three content types once everything is written.
        listOf("live", "movie", "series").forEach { clearCache(it) }
        return true
    }
}

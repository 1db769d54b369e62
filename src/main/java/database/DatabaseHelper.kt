/*
 * Keeps VPN profiles in one SQLite table at schema version 1. onCreate builds the table on first
 * open, and onUpgrade drops and rebuilds it, so raising the version loses every saved profile.
 * saveModel opens the writable database, keeps it in database, and replaces any row with the same
 * file path.
 */
package database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.velbevel.devplayer.vpn.models.VpnModel

/** The saved VPN profiles (table vpntable; the password is kept in the column "name"). */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "vpn_profiles.db", null, 1) {

    /**
     * Holds the last database that saveModel opened; null until the first save.
     */
    var database: SQLiteDatabase? = null

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE vpntable (id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT, " +
                "username TEXT, name TEXT, profilename TEXT, certificate_type TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS vpntable")
        onCreate(db)
    }

    /** Saves the profile; one saved earlier with the same file is replaced. */
    fun saveModel(model: VpnModel) {
        val db = writableDatabase
        database = db
        // A null file path deletes rows whose path is "". That never matches rows stored with a
        // NULL path, so such profiles are added again on each save.
        db.delete("vpntable", "filepath = ?", arrayOf(model.filePath ?: ""))
        db.insert("vpntable", null, ContentValues().apply {
            put("filename", model.fileName)
            put("filepath", model.filePath)
            put("username", model.username)
            put("name", model.password)
            put("profilename", model.profileName)
            put("certificate_type", model.certificateType)
        })
    }
}

/*
 * Keeps added external players as a JSON array string under one preferences key. Every call
 * re-reads and parses it, so there is no cached copy to keep in step, and list order is insertion
 * order.
 */
package storage

import android.content.Context
import app.prefs.AppPreferences
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import org.json.JSONArray
import org.json.JSONObject

/** The external players the user added (name and package), in the order added, kept in the app's preferences file. */
class ExternalPlayerDatabase(context: Context) {
    private val prefs = context.getSharedPreferences(AppPreferences.FILE_NAME, Context.MODE_PRIVATE)

    fun players(): ArrayList<ExternalPlayerModelClass> {
        // An absent key reads as an empty array.
        val array = JSONArray(prefs.getString(KEY, "[]"))
        val list = ArrayList<ExternalPlayerModelClass>()
        for (i in 0 until array.length()) {
            val o = array.getJSONObject(i)
            // getString throws if an entry lacks name or package.
            list.add(ExternalPlayerModelClass(appName = o.getString("name"), packageName = o.getString("package")))
        }
        return list
    }

    /** Adds a player; false when that package is already added. */
    fun add(appName: String, packageName: String): Boolean {
        // Duplicates are judged by package alone, so a new name for a package already added is
        // refused.
        val array = JSONArray(prefs.getString(KEY, "[]"))
        for (i in 0 until array.length()) {
            if (array.getJSONObject(i).getString("package") == packageName) return false
        }
        array.put(JSONObject().put("name", appName).put("package", packageName))
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new list for the next read.
        prefs.edit().putString(KEY, array.toString()).apply()
        return true
    }

    companion object {
        const val KEY = "external_players"
    }
}

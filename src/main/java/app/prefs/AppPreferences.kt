/*
 * Holds the app's single SharedPreferences file. init must run before anything is read, since
 * until then every field is null and the getters fall back to their defaults. init also hands the
 * same instance to CredentialPrefs.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.data.CredentialPrefs

/**
 * The one preferences file of the app. prefs, sharedPreferences and preferences are the same
 * instance under the names the callers use; editor writes to it.
 */
object AppPreferences {
    const val FILE_NAME = "app_prefs"

    @JvmField
    var prefs: SharedPreferences? = null
    @JvmField
    var sharedPreferences: SharedPreferences? = null
    @JvmField
    var preferences: SharedPreferences? = null
    /**
     * One editor is opened at init; writes through it persist only after apply or commit.
     */
    @JvmField
    var editor: SharedPreferences.Editor? = null

    @JvmStatic
    fun init(context: Context) {
        val p = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        prefs = p
        sharedPreferences = p
        preferences = p
        editor = p.edit()
        CredentialPrefs.prefs = p
    }

    @JvmStatic
    fun getLoginType(): String = prefs?.getString("login_type", "xtream code api") ?: "xtream code api"

    @JvmStatic
    fun getMoviePlayerName(): String = prefs?.getString("movie_player_name", "Native Player") ?: "Native Player"

    @JvmStatic
    fun getMoviePlayerPackageName(): String =
        prefs?.getString("movie_player_package_name", "Native Player") ?: "Native Player"
}

/*
 * Holds a shared preferences reference that stays null until something assigns it.
 */
package app.data

import android.content.SharedPreferences

/** The stored login (keys username, password, url, endpart), in the same file as AppPreferences. */
object CredentialPrefs {
    @JvmField
    var prefs: SharedPreferences? = null
}

/*
 * Single-method callback passing a string; RedirectCallback also uses it to hand on a resolved
 * URL.
 */
package interfaces

/** Receives the key of the chosen settings entry. */
interface SettingsListener {
    fun onItemSelected(type: String)
}

/*
 * Callback carrying the update check's outcome and a version string.
 */
package listeners

/** Told whether the online version is newer than the installed one. */
interface VersionCheckListener {
    fun onUpdateCheckResult(isNewVersionAvailable: Boolean, version: String)
}

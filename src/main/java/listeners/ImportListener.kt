/*
 * Two-way result of a VPN profile import; both arguments may be null.
 */
package listeners

/** The end of a VPN profile import: the path to hand on, or why it failed. */
interface ImportListener {
    fun onImportSuccess(filePath: String?)
    fun onImportFailed(message: String?)
}

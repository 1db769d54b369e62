/*
 * Process-wide mutable status flags and a message in one singleton, exposed to Java as plain
 * fields.
 */
package app.auth

object AppState {
    @JvmField
    var lastMessage: String = ""
    @JvmField
    var isLoading: Boolean = false
    @JvmField
    var isActive: Boolean = false
}

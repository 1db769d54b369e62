/*
 * Two-method callback that reports how a login request ended.
 */
package interfaces

/** Result of a login request: success, or the message to show. */
interface AuthCallback {
    fun onError(message: String?)
    fun onSuccess()
}

/*
 * A one-method callback that hands a single Boolean result to its implementer.
 */
package callback

/** Receives a yes/no result. */
interface BoolCallback {
    fun onResult(value: Boolean)
}

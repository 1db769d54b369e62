/*
 * A one-method callback that receives the action code as a plain Int.
 */
package callback

/** Receives the chosen item action (0 edit, 1 delete). */
interface ItemActionCallback {
    fun onAction(action: Int)
}

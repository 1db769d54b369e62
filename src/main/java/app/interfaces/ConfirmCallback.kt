/*
 * Two outcomes of a yes/no prompt, one method for each.
 */
package app.interfaces

/** Answer of a yes/no dialog. */
interface ConfirmCallback {
    fun onConfirm()
    fun onCancel()
}

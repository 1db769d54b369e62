/*
 * Single-method interface wrapping an action to run later.
 */
package task

/**
 * An action run once the user has confirmed it (see DialogHelper.showDeleteDialog).
 */
interface ExecutableTask {
    fun execute()
}

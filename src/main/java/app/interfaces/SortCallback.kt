/*
 * A bare notification that carries no data about the new order.
 */
package app.interfaces

/** Told after a new sort order has been stored. */
interface SortCallback {
    fun onSortChanged()
}

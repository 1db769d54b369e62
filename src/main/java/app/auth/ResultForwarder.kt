/*
 * Hands a boolean result unchanged to onFavouriteChanged, for the favourite action.
 */
package app.auth

import callback.ActionCallback
import callback.BoolCallback

class ResultForwarder(private val callback: ActionCallback) : BoolCallback {
    override fun onResult(state: Boolean) {
        callback.onFavouriteChanged(state)
    }
}

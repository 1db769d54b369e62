package app.auth

import callback.ActionCallback
import callback.BoolCallback

/**
 * Forwarder to adapt ActionCallback to BoolCallback.
 */
class BoolCallbackForwarder(private val delegate: ActionCallback) : BoolCallback {
    /**
     * Passes each result unchanged to the delegate as the new favourite state.
     */
    override fun onResult(value: Boolean) {
        delegate.onFavouriteChanged(value)
    }
}

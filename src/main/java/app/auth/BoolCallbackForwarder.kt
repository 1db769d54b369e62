package app.auth

/**
 * Forwarder to adapt BoolHandler to BoolCallback.
 */
class BoolCallbackForwarder(private val delegate: t3.BoolHandler) : t3.BoolCallback {
    /**
     * Passes each result unchanged to the delegate, turning a BoolHandler into a BoolCallback.
     */
    override fun onResult(value: Boolean) {
        delegate.handle(value)
    }
}

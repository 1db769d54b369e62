package app.auth

import android.content.Context
import com.velbevel.devplayer.models.StreamDataModel

class PlaylistLoadTask(
    private val context: Context,
    private val streamData: StreamDataModel,
    private val callback: t3.BoolCallback
) : t3.ConfirmCallback {

    /**
     * Runs only on confirmation, and the result reaches callback through the forwarder.
     */
    override fun onConfirm() {
        removeFromFavourites(
            context = context,
            streamData = streamData,
            type = "playlist",
            listener = PlaylistLoadCallbackForwarder(callback)
        )
    }

    /**
     * Cancelling does nothing, so callback is never invoked on this path.
     */
    override fun onCancel() {
        // No action needed
    }

    /**
     * Forwards the result to the wrapped callback.
     */
    class PlaylistLoadCallbackForwarder(
        private val callback: t3.BoolCallback
    ) : t3.BoolCallback {
        override fun onResult(value: Boolean) {
            callback.onResult(value)
        }
    }
}

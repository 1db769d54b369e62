/*
 * Answers a confirmation prompt for the given stream data: confirming calls removeFromFavourites
 * with the type "playlist" and sends its result through a nested forwarder to the supplied
 * callback, while cancelling does nothing.
 */
package app.auth

import android.content.Context
import app.interfaces.ConfirmCallback
import callback.BoolCallback
import com.velbevel.devplayer.models.StreamDataModel

class PlaylistLoadTask(
    private val context: Context,
    private val streamData: StreamDataModel,
    private val callback: BoolCallback
) : ConfirmCallback {

    override fun onConfirm() {
        removeFromFavourites(
            context = context,
            model = streamData,
            type = "playlist",
            callback = PlaylistLoadCallbackForwarder(callback)
        )
    }

    override fun onCancel() {
        // No action needed
    }

    /**
     * Forwards the result to the wrapped callback.
     */
    class PlaylistLoadCallbackForwarder(
        private val callback: BoolCallback
    ) : BoolCallback {
        /**
         * Passes each result through unchanged to the wrapped callback.
         */
        override fun onResult(value: Boolean) {
            callback.onResult(value)
        }
    }
}

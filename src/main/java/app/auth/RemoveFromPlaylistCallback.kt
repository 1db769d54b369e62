/*
 * Turns any boolean result into onPlaylistChanged and ignores the value.
 */
package app.auth

import callback.ActionCallback
import callback.BoolCallback

class RemoveFromPlaylistCallback(private val callback: ActionCallback) : BoolCallback {
    override fun onResult(state: Boolean) {
        callback.onPlaylistChanged()
    }
}

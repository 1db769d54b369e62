/*
 * Locks the live player while a PIN prompt is open. Constructing it sets isLocked, either answer
 * clears it, and only onConfirm plays the channel.
 */
package app.player

import app.interfaces.ConfirmCallback
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.StreamLivePlayerActivity

/** The PIN prompt for a locked channel: the player stays locked until it is answered; the right PIN plays it. */
class ChannelUnlockCallback(private val activity: StreamLivePlayerActivity, private val model: StreamDataModel) : ConfirmCallback {
    /**
     * Set at construction, so the lock holds from the moment the prompt is created.
     */
    init {
        activity.isLocked = true
    }

    override fun onConfirm() {
        activity.isLocked = false
        activity.playChannel(model)
    }

    override fun onCancel() {
        activity.isLocked = false
    }
}

/*
 * Callback pair for a channel's EPG load; the model passed may be null.
 */
package interfaces

import com.velbevel.devplayer.models.SingleEPGModel

/** Receives a channel's EPG; hideLoading when none could be loaded. */
interface EpgLoadCallback {
    fun onEpgLoaded(model: SingleEPGModel?)
    fun hideLoading()
}

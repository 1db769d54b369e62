/*
 * Two outcomes: a parsed model on success, or a message string on error.
 */
package callbacks

import com.velbevel.devplayer.models.AppUpdateDataModel

/** Result of the sw.json request. */
interface AppUpdateListener {
    fun onSuccess(model: AppUpdateDataModel)
    fun onError(message: String)
}

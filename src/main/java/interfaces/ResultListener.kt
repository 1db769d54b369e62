/*
 * Callback for player_api.php loads; each result carries the type string it was requested with, so
 * one listener can tell several requests apart.
 */
package interfaces

import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel

/** Receives the categories or streams loaded for a type (an action of player_api.php), or the failed type. */
interface ResultListener {
    fun onCategories(list: ArrayList<CategoryModel>, type: String)
    fun onStreams(list: ArrayList<StreamDataModel>, type: String)
    fun onError(type: String)
}

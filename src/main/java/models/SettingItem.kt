/*
 * Plain mutable holder for one settings tile; every field starts null except position, which
 * starts at 0.
 */
package models

import android.graphics.drawable.Drawable

/**
 * One tile of a settings list: title is the routing key, description the shown label. position and
 * streamType are used by the Clear Data list.
 */
class SettingItem {
    var title: String? = null
    var description: String? = null
    var icon: Drawable? = null
    var position: Int = 0
    var streamType: String? = null
}

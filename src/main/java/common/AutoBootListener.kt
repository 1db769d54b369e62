/*
 * One shared listener saves the switch state at once; nothing is stored while
 * AppPreferences.editor is null.
 */
package common

import android.widget.CompoundButton
import app.prefs.AppPreferences

/** General settings: the start-at-boot switch stores "autoBootEnable". */
object AutoBootListener {
    @JvmField
    val autoBootToggle = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        AppPreferences.editor?.putBoolean("autoBootEnable", isChecked)?.apply()
    }
}

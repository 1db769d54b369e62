/*
 * One shared listener saves each change of the switch at once; while AppPreferences.editor is
 * null, the change is dropped.
 */
package common

import android.widget.CompoundButton
import app.prefs.AppPreferences

/** General settings: the auto-play switch stores "auto_play_live_channel" (read by the Live TV tile). */
object AutoPlayListener {
    @JvmField
    val autoPlayToggle = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        AppPreferences.editor?.putBoolean("auto_play_live_channel", isChecked)?.apply()
    }
}

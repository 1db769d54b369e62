/*
 * Writes the switch state at once. loadCategories reads the same key with default true, so locked
 * categories stay hidden until the switch is turned off.
 */
package common

import android.widget.CompoundButton
import app.prefs.AppPreferences

/** General settings: the hide-parental-locked-categories switch stores "hideParentalLockedCat". */
object ParentalListener {
    @JvmField
    val parentalToggle = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        AppPreferences.editor?.putBoolean("hideParentalLockedCat", isChecked)?.apply()
    }
}

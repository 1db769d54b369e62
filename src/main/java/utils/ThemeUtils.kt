/*
 * Maps a stored theme number to one of five styles and sets it on an activity; the top-level
 * function forwards to the object.
 */
package utils

import android.app.Activity
import app.prefs.AppPreferences
import com.velbevel.swordsiptv.R

/** Applies the theme chosen on the theme screen (pref "themes", 1..5, default 4). */
object ThemeUtils {
    private val themes = intArrayOf(R.style.AppTheme1, R.style.AppTheme2, R.style.AppTheme3, R.style.AppTheme4, R.style.AppTheme5)

    @JvmStatic
    fun applyTheme(activity: Activity) {
        val chosen = AppPreferences.preferences?.getInt("themes", 4) ?: 4
        // coerceIn clamps the index, so 0 or less selects the first style and 9 selects the fifth;
        // setTheme only affects views inflated after this call.
        activity.setTheme(themes[(chosen - 1).coerceIn(0, 4)])
    }
}

fun applyTheme(activity: Activity) = ThemeUtils.applyTheme(activity)

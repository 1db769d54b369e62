/*
 * Turns a selected settings label into opening a screen from the settings activity. Most labels go
 * through NavigationUtils.startActivity with the target activity class. "Help and Support" calls
 * HelpNavigator.openSupport with false instead. "BackUp" and "restore" build their own intent for
 * one shared screen.
 */
package app.callbacks

import android.content.Intent
import app.auth.HelpNavigator
import com.velbevel.devplayer.activities.AboutActivity
import com.velbevel.devplayer.activities.AppLanguageActivity
import com.velbevel.devplayer.activities.AppUpdateActivity
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.devplayer.activities.ClearActivity
import com.velbevel.devplayer.activities.CustomizationSettingActivity
import com.velbevel.devplayer.activities.EPGSettingsActivity
import com.velbevel.devplayer.activities.GeneralSettingActivity
import com.velbevel.devplayer.activities.NewSettingsActivity
import com.velbevel.devplayer.activities.OtherAppActivity
import com.velbevel.devplayer.activities.ParentalControlActivity
import com.velbevel.devplayer.activities.PlayerSelectionActivity
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.devplayer.activities.SpeedTestActivity
import com.velbevel.devplayer.activities.StreamFormatActivity
import com.velbevel.devplayer.activities.ThemeActivity
import com.velbevel.devplayer.activities.TimeFormatActivity
import interfaces.SettingsListener
import navigation.NavigationUtils

/**
 * Keeps the settings activity as the context for every launch, including the intents built by hand
 * for the backup screen.
 */
class SettingsCallback(
    private val activity: NewSettingsActivity
) : SettingsListener {

    /**
     * Called with the label of the chosen entry; it opens at most one screen.
     */
    override fun onItemSelected(type: String) {
        // Kotlin matches these strings with equals, so case and spacing must match exactly: "Speed
        // test" would open nothing. With no else branch, an unknown label is ignored. BackUp and
        // restore reach the same BackUpActivity, told apart only by the intent action, which is
        // set to the label.
        when (type) {
            "Speed Test" -> NavigationUtils.startActivity(activity, SpeedTestActivity::class.java)
            "language" -> NavigationUtils.startActivity(activity, AppLanguageActivity::class.java)
            "External Player" -> NavigationUtils.startActivity(activity, ShowExternalPlayerListActivity::class.java)
            "Player Selection" -> NavigationUtils.startActivity(activity, PlayerSelectionActivity::class.java)
            "Parental Control" -> NavigationUtils.startActivity(activity, ParentalControlActivity::class.java)
            "Help and Support" -> HelpNavigator.openSupport(activity, false)
            "General Setting" -> NavigationUtils.startActivity(activity, GeneralSettingActivity::class.java)
            "Check Update" -> NavigationUtils.startActivity(activity, AppUpdateActivity::class.java)
            "Other App" -> NavigationUtils.startActivity(activity, OtherAppActivity::class.java)
            "stream_format" -> NavigationUtils.startActivity(activity, StreamFormatActivity::class.java)
            "time_format" -> NavigationUtils.startActivity(activity, TimeFormatActivity::class.java)
            "Clear Data" -> NavigationUtils.startActivity(activity, ClearActivity::class.java)
            "customization" -> NavigationUtils.startActivity(activity, CustomizationSettingActivity::class.java)
            "About Us" -> NavigationUtils.startActivity(activity, AboutActivity::class.java)
            "EPG Time Shift" -> NavigationUtils.startActivity(activity, EPGSettingsActivity::class.java)
            "BackUp" -> activity.startActivity(Intent(activity, BackUpActivity::class.java).setAction("BackUp"))
            "restore" -> activity.startActivity(Intent(activity, BackUpActivity::class.java).setAction("restore"))
            "themes" -> NavigationUtils.startActivity(activity, ThemeActivity::class.java)
        }
    }
}

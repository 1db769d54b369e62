/*
 * Settings screen that shows four boolean preferences as checkboxes and a user agent text field,
 * all read from AppPreferences.prefs. Each checkbox shows checked when its key is absent or prefs
 * is null. Changes are handled by shared toggle listeners and the save button's click listener.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import com.velbevel.swordsiptv.R
import common.AutoBootListener
import common.AutoPlayListener
import app.callbacks.BaseActivity
import app.callbacks.ClickListener
import app.callbacks.ClickListener3
import common.ParentalListener
import app.callbacks.SettingToggleListener
import app.prefs.AppPreferences
import kotlinx.android.synthetic.main.activity_general_setting.*

class GeneralSettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general_setting)

        ivBack?.setOnClickListener(ClickListener(this, 8))

        tv_title?.text = getString(R.string.general_setting)

        // Initial states are set before the listeners are attached below, so loading the stored
        // values does not fire any toggle.
        checkbox_auto_boot?.isChecked =
            AppPreferences.prefs?.getBoolean("autoBootEnable", true) ?: true

        checkbox_auto_play?.isChecked =
            AppPreferences.prefs?.getBoolean("auto_play_live_channel", true) ?: true

        checkbox_parental?.isChecked =
            AppPreferences.prefs?.getBoolean("hideParentalLockedCat", true) ?: true

        checkbox_auto_update?.isChecked =
            AppPreferences.prefs?.getBoolean("autoDataUpdateEnable", true) ?: true

        checkbox_auto_boot?.setOnCheckedChangeListener(AutoBootListener.autoBootToggle)
        checkbox_auto_play?.setOnCheckedChangeListener(AutoPlayListener.autoPlayToggle)
        checkbox_parental?.setOnCheckedChangeListener(ParentalListener.parentalToggle)
        checkbox_auto_update?.setOnCheckedChangeListener(SettingToggleListener.autoDataUpdateToggle)

        // "Example Player" is shown when the key is missing or prefs is null.
        editTextUserAgent?.setText(
            AppPreferences.prefs?.getString(
                "userAgent",
                "Example Player"
            ) ?: "Example Player"
        )

        buttonUserAgentSave?.setOnClickListener(ClickListener3(this, 8))
    }

    public override fun onResume() {
        super.onResume()
        // Running this in onResume reloads the ads each time the screen returns to the foreground.
        loadAds(rl_ads, rl_ads2)
    }

    companion object {
        @JvmField
        val defaultFlag = 0
    }
}

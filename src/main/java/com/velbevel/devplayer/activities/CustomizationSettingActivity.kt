/*
 * Shows five stored Boolean flags as checkboxes. Each box reads AppPreferences once, on creation.
 * Saving is left entirely to the SettingToggleListener passed in for that box.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import app.callbacks.BaseActivity
import app.callbacks.SettingToggleListener
import app.prefs.AppPreferences
import com.velbevel.swordsiptv.R
import utils.ThemeUtils

/** App customisation: five switches, each stored by its SettingToggleListener (0–4). */
class CustomizationSettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_customization_setting)
        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.app_customisation)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener { finish() }

        // The stored state is shown before the listener is attached, so showing it saves nothing.
        bind(R.id.checkbox_movie_type, "movieType", SettingToggleListener.movieTypeToggle)
        bind(R.id.checkbox_hide_all_movie_cat, "hideAllMovieCat", SettingToggleListener.hideAllMovieCatToggle)
        bind(R.id.checkbox_hide_movie_name, "isHideMovieName", SettingToggleListener.hideMovieNameToggle)
        bind(R.id.checkbox_hide_uncategory_live, "hideUnCategoryLiveEnable", SettingToggleListener.hideUnCategoryLiveToggle)
        bind(R.id.checkbox_hide_recent_watch_movie, "hideRecentWatchMovie", SettingToggleListener.hideRecentWatchMovieToggle)
    }

    /**
     * The box shows key, while listener does the saving, so both must name the same preference or
     * the shown and saved states drift apart.
     */
    private fun bind(id: Int, key: String, listener: SettingToggleListener) {
        // A missing view is skipped without error.
        val box = findViewById<CheckBox>(id) ?: return
        // A missing preferences object or a missing key shows the box unchecked.
        box.isChecked = AppPreferences.prefs?.getBoolean(key, false) ?: false
        box.setOnCheckedChangeListener(listener)
    }

    companion object {
        @JvmField
        val defaultFlag = 0
    }
}

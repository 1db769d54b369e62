/*
 * Shows the settings menu as a grid of icon tiles. onCreate fills settingItems through
 * addSettingItem in a fixed order, picks the column count by device type and only then attaches a
 * SettingsAdapter over that list together with a SettingsCallback. Ads are placed on each resume.
 */
package com.velbevel.devplayer.activities

import adapters.SettingsAdapter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.swordsiptv.R
import models.SettingItem
import app.callbacks.ActionClickListener
import app.callbacks.BaseActivity
import app.callbacks.SettingsCallback
import app.auth.SessionUtils
import java.util.ArrayList

class NewSettingsActivity : BaseActivity() {

    /**
     * The order of entries is the order of the tiles in the grid; the list is filled in onCreate
     * and handed to the adapter.
     */
    private val settingItems = ArrayList<SettingItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_settings)

        findViewById<TextView?>(R.id.tv_title)?.text = getString(R.string.settings)
        // Back goes through the shared ActionClickListener with code 10 instead of its own
        // handler.
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(ActionClickListener(this, 10))

        // Add setting items dynamically
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = GridLayoutManager(this, 4)
        // Each call stores a fixed English key as title and the localized string as description,
        // so editing a key changes the title an item carries while its shown label stays the same;
        // eighteen tiles are added in this order.
        addSettingItem("General Setting", getString(R.string.general_setting), ContextCompat.getDrawable(this, R.drawable.general_setting))
        addSettingItem("customization", getString(R.string.app_customisation), ContextCompat.getDrawable(this, R.drawable.app_customizations))
        addSettingItem("EPG Time Shift", getString(R.string.epg_time_shift), ContextCompat.getDrawable(this, R.drawable.epg_time_shift))
        addSettingItem("stream_format", getString(R.string.stream_format), ContextCompat.getDrawable(this, R.drawable.stream_format))
        addSettingItem("time_format", getString(R.string.time_format), ContextCompat.getDrawable(this, R.drawable.time_format))
        addSettingItem("Parental Control", getString(R.string.parental_control), ContextCompat.getDrawable(this, R.drawable.parental_control))
        addSettingItem("External Player", getString(R.string.external_player), ContextCompat.getDrawable(this, R.drawable.external_player))
        addSettingItem("Player Selection", getString(R.string.player_selection), ContextCompat.getDrawable(this, R.drawable.player_selection))
        addSettingItem("language", getString(R.string.app_language), ContextCompat.getDrawable(this, R.drawable.app_language))
        addSettingItem("Speed Test", getString(R.string.speed_test), ContextCompat.getDrawable(this, R.drawable.speed_test))
        addSettingItem("Clear Data", getString(R.string.clear_data), ContextCompat.getDrawable(this, R.drawable.clear_data))
        addSettingItem("themes", getString(R.string.app_themes), ContextCompat.getDrawable(this, R.drawable.app_themes))
        addSettingItem("BackUp", getString(R.string.back_up), ContextCompat.getDrawable(this, R.drawable.back_up))
        addSettingItem("restore", getString(R.string.restore), ContextCompat.getDrawable(this, R.drawable.restore))
        addSettingItem("Check Update", getString(R.string.check_update), ContextCompat.getDrawable(this, R.drawable.check_update))
        addSettingItem("Other App", getString(R.string.other_application), ContextCompat.getDrawable(this, R.drawable.other_app))
        addSettingItem("About Us", getString(R.string.about_us), ContextCompat.getDrawable(this, R.drawable.about_us))
        addSettingItem("Help and Support", getString(R.string.help_and_support), ContextCompat.getDrawable(this, R.drawable.help_and_support))

        // Final column count is 5 on TV devices and 4 elsewhere.
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = if (SessionUtils.isTvDevice(this)) GridLayoutManager(this, 5) else GridLayoutManager(this, 4)

        // Attached only after all items are in settingItems, so the adapter starts with the
        // full list.
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = SettingsAdapter(this, settingItems, SettingsCallback(this))
    }

    /**
     * Only appends to settingItems and does not tell the adapter, so it has to run before the
     * adapter is attached, as onCreate does.
     */
    fun addSettingItem(title: String, description: String, icon: Drawable?) {
        val item = SettingItem().apply {
            this.title = title
            this.description = description
            this.icon = icon
        }
        settingItems.add(item)
    }

    override fun onResume() {
        super.onResume()
        // Both ad containers are passed to addAds on every resume.
        addAds(findViewById<RelativeLayout>(R.id.rl_ads), findViewById<RelativeLayout>(R.id.rl_ads2))
    }
}

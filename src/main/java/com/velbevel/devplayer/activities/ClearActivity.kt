/*
 * Builds the clear buttons in code from two list labels and four stream types, eight in all. Each
 * button opens a DialogHelper confirmation. FavouriteDeleteCallback then acts on that button's
 * SettingItem.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.auth.DialogHelper
import app.callbacks.BaseActivity
import app.callbacks.FavouriteDeleteCallback
import com.velbevel.swordsiptv.R
import models.SettingItem
import utils.ThemeUtils

/**
 * Clear Data: one entry per list and stream type. Positions 0–3 clear the recently watched
 * live/movie/series/radio, 4–7 the favourites of those types; each asks first.
 */
class ClearActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_clear)
        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.clear_data)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener { finish() }

        val types = listOf("live" to R.string.live, "movie" to R.string.movies, "series" to R.string.series, "radio" to R.string.radio_label)
        // Without the container, no buttons are built.
        val container = findViewById<LinearLayout>(R.id.ll_clear_items) ?: return
        for ((list, label) in listOf(R.string.clear_recently_watched, R.string.clear_favourites).withIndex()) {
            for ((index, type) in types.withIndex()) {
                val item = SettingItem().apply {
                    // position = list * 4 + index. For example, favourites (list 1) of series
                    // (index 2) gives 6.
                    position = list * 4 + index
                    streamType = type.first
                    // The label is a format string that takes the type name, for example the
                    // favourites text filled with the movies string.
                    description = getString(label, getString(type.second))
                }
                val button = Button(this)
                button.text = item.description
                button.setOnClickListener {
                    // Each button captures its own item, so the callback receives that entry's
                    // position and stream type.
                    DialogHelper.showConfirmationDialog(this, getString(R.string.clear_data), item.description, FavouriteDeleteCallback(item, this))
                }
                container.addView(button)
            }
        }
    }
}

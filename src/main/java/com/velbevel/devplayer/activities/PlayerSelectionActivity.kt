/*
 * Fills three spinners with the same choices: the two built-in players first, then each added
 * external player from ExternalPlayerDatabase. The names and packages lists run in parallel, so
 * one spinner position picks both values. For the built-in entries, the stored package is the name
 * itself. Every selection is saved at once; there is no save button.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import app.callbacks.BaseActivity
import app.prefs.AppPreferences
import com.velbevel.swordsiptv.R
import storage.ExternalPlayerDatabase

/**
 * Settings > Player Selection: the player for live, movies and series ("Native Player",
 * "Default Player" or an added external player), stored as {type}_player_name / _package_name.
 */
class PlayerSelectionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_selection)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        val players = ExternalPlayerDatabase(this).players()
        // The two lists must stay index-aligned. A player with no name or no package is listed
        // with an empty string in its place.
        val names = listOf(NATIVE, DEFAULT) + players.map { it.appName.orEmpty() }
        val packages = listOf(NATIVE, DEFAULT) + players.map { it.packageName.orEmpty() }
        bind(R.id.sp_live, "live", names, packages)
        bind(R.id.sp_movie, "movie", names, packages)
        bind(R.id.sp_series, "series", names, packages)
    }

    private fun bind(id: Int, type: String, names: List<String>, packages: List<String>) {
        val spinner = findViewById<Spinner>(id)
        val prefs = getSharedPreferences(AppPreferences.FILE_NAME, MODE_PRIVATE)
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
        // A stored name that is no longer listed gives index -1, which is coerced to 0, Native
        // Player.
        spinner.setSelection(names.indexOf(prefs.getString("${type}_player_name", NATIVE)).coerceAtLeast(0))
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
                // For example, choosing "Default Player" for movie stores both movie_player_name
                // and movie_player_package_name as "Default Player".
                prefs.edit().putString("${type}_player_name", names[position])
                    .putString("${type}_player_package_name", packages[position]).apply()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    companion object {
        const val NATIVE = "Native Player"
        const val DEFAULT = "Default Player"
    }
}

/*
 * Lets the user pick one of five themes, stored as an integer from 1 to 5 under "themes". onCreate
 * applies the stored theme, inflates the layout and checks the button for the saved number, then
 * listens for changes. Each change saves the new number and recreates the activity, so the next
 * onCreate applies the new theme. Every radio button gets a ViewFocusListener with factor 1.09f,
 * and an ad container is loaded.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.callbacks.BaseActivity
import com.velbevel.swordsiptv.R
import app.prefs.AppPreferences
import utils.ThemeUtils
import app.auth.ViewFocusListener

class ThemeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before setContentView, so whatever it sets is already in place when the layout
        // is inflated.
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_theme)


        findViewById<TextView?>(R.id.tv_title)?.text = getString(R.string.app_themes)

        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener {
            finish()
        }

        // An unset key reads as 4. Any stored value other than 2 to 5, for example 1, 0 or 9,
        // checks theme 1.
        val savedTheme = AppPreferences.preferences?.getInt("themes", 4) ?: 4
        when (savedTheme) {
            2 -> findViewById<RadioButton?>(R.id.radio_theme2)?.isChecked = true
            3 -> findViewById<RadioButton?>(R.id.radio_theme3)?.isChecked = true
            4 -> findViewById<RadioButton?>(R.id.radio_theme4)?.isChecked = true
            5 -> findViewById<RadioButton?>(R.id.radio_theme5)?.isChecked = true
            else -> findViewById<RadioButton?>(R.id.radio_theme1)?.isChecked = true
        }

        // The listener is attached after the initial check on purpose. Attached earlier, restoring
        // the selection would save and call recreate, and every new instance would do the same
        // again without end.
        findViewById<RadioGroup?>(R.id.radioGroup)?.setOnCheckedChangeListener { _, checkedId ->
            val selectedTheme = when (checkedId) {
                R.id.radio_theme1 -> 1
                R.id.radio_theme2 -> 2
                R.id.radio_theme3 -> 3
                R.id.radio_theme4 -> 4
                R.id.radio_theme5 -> 5
                else -> 4
            }

            // apply updates the in-memory preferences at once, so the recreated activity reads the
            // new number even before the disk write ends.
            AppPreferences.preferences?.edit()?.putInt("themes", selectedTheme)?.apply()
            recreate()
        }

        // The same ViewFocusListener setup, with factor 1.09f, is repeated for each of the five
        // buttons.
        findViewById<RadioButton?>(R.id.radio_theme1)?.setOnFocusChangeListener(
            ViewFocusListener(findViewById<RadioButton?>(R.id.radio_theme1),
                1.09f)
        )
        findViewById<RadioButton?>(R.id.radio_theme2)?.setOnFocusChangeListener(
            ViewFocusListener(findViewById<RadioButton?>(R.id.radio_theme2),
                1.09f)
        )
        findViewById<RadioButton?>(R.id.radio_theme3)?.setOnFocusChangeListener(
            ViewFocusListener(findViewById<RadioButton?>(R.id.radio_theme3),
                1.09f)
        )
        findViewById<RadioButton?>(R.id.radio_theme4)?.setOnFocusChangeListener(
            ViewFocusListener(findViewById<RadioButton?>(R.id.radio_theme4),
                1.09f)
        )
        findViewById<RadioButton?>(R.id.radio_theme5)?.setOnFocusChangeListener(
            ViewFocusListener(findViewById<RadioButton?>(R.id.radio_theme5),
                1.09f)
        )
        val googleAds = findViewById<RelativeLayout?>(R.id.rl_ads)
        // Ads load only in onCreate here, so each recreate after a theme change loads them again.
        loadAds(googleAds)

    }
}

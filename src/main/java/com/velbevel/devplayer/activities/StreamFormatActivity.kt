/*
 * Shows and saves two stream-format choices, one for live playback and one for casting, plus a
 * cast-redirection checkbox, all kept in AppPreferences. onCreate reads each saved value to check
 * the matching control, then attaches a listener that writes every later change back straight away
 * with apply(). Both format keys hold ".ts", ".m3u8" or an empty string for the default option.
 * onResume passes two ad containers to showBannerAds.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.callbacks.BaseActivity
import com.velbevel.swordsiptv.R
import app.prefs.AppPreferences

class StreamFormatActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stream_format)


        // An empty or unrecognised value, or null preferences, falls through to the default
        // button.
        val savedFormat = AppPreferences.preferences?.getString("live_format", "") ?: ""
        when (savedFormat) {
            ".ts" -> findViewById<RadioButton?>(R.id.radio_ts)?.isChecked = true
            ".m3u8" -> findViewById<RadioButton?>(R.id.radio_m3u8)?.isChecked = true
            else -> findViewById<RadioButton?>(R.id.radio_default_stream)?.isChecked = true
        }

        // The listener is attached only after the saved button is checked, so restoring the
        // selection does not write it back.
        findViewById<RadioGroup?>(R.id.radioGroupStreamFormat)?.setOnCheckedChangeListener { _, checkedId ->
            val selectedFormat = when (checkedId) {
                R.id.radio_ts -> ".ts"
                R.id.radio_m3u8 -> ".m3u8"
                else -> ""
            }
            AppPreferences.preferences?.edit()?.putString("live_format", selectedFormat)?.apply()
        }

        // Unlike the live key, an unset cast key reads as ".m3u8". A fresh install therefore
        // checks the cast m3u8 button, not the cast default button.
        val castSavedFormat = AppPreferences.preferences?.getString("cast_live_format", ".m3u8") ?: ".m3u8"
        when (castSavedFormat) {
            ".ts" -> findViewById<RadioButton?>(R.id.radio_cast_ts)?.isChecked = true
            ".m3u8" -> findViewById<RadioButton?>(R.id.radio_cast_m3u8)?.isChecked = true
            else -> findViewById<RadioButton?>(R.id.radio_default_cast)?.isChecked = true
        }

        // The default option stores an empty string, which the read above maps back to the
        // default button.
        findViewById<RadioGroup?>(R.id.radioCastGroup)?.setOnCheckedChangeListener { _, checkedId ->
            val selectedCastFormat = when (checkedId) {
                R.id.radio_cast_ts -> ".ts"
                R.id.radio_cast_m3u8 -> ".m3u8"
                else -> ""
            }
            AppPreferences.preferences?.edit()?.putString("cast_live_format", selectedCastFormat)?.apply()
        }


        // Comparing with == true turns a null preferences result into false, so the box starts
        // unchecked.
        findViewById<CheckBox?>(R.id.checkboxCastRedirection)?.isChecked =
            AppPreferences.preferences?.getBoolean("isRedirectionCastEnable", false) == true

        // Every toggle is written immediately; there is no separate save step.
        findViewById<CheckBox?>(R.id.checkboxCastRedirection)?.setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.preferences?.edit()?.putBoolean("isRedirectionCastEnable", isChecked)?.apply()
        }

        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener {
            finish()
        }

        findViewById<TextView?>(R.id.tv_title)?.text = getString(R.string.stream_format)
    }

    override fun onResume() {
        super.onResume()
        val rlGoogleAds = findViewById<RelativeLayout?>(R.id.rl_ads)
        val rlGoogleAds2 = findViewById<RelativeLayout?>(R.id.rl_ads2)
        // Both containers are looked up again and passed to showBannerAds on every resume.
        showBannerAds(rlGoogleAds, rlGoogleAds2)
    }
}

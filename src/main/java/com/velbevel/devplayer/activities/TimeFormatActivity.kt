/*
 * Switches between a 24-hour "HH:mm" and a 12-hour "hh:mm a" time pattern, stored under
 * "time_format". The saved pattern checks the matching radio button, a listener writes the new
 * pattern on every change, and onResume passes two containers to showBannerAds.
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

class TimeFormatActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_format)


        // Any value other than exactly "HH:mm", including an unset key or null preferences, shows
        // as 12-hour.
        val savedFormat = AppPreferences.preferences?.getString("time_format", "hh:mm a") ?: "hh:mm a"
        if (savedFormat == "HH:mm") {
            findViewById<RadioButton?>(R.id.radio_24)?.isChecked = true
        } else {
            findViewById<RadioButton?>(R.id.radio_12)?.isChecked = true
        }


        findViewById<RadioGroup?>(R.id.radioGroupTimeFormat)?.setOnCheckedChangeListener { _, checkedId ->
            val format = if (checkedId == R.id.radio_24) "HH:mm" else "hh:mm a"
            AppPreferences.preferences?.edit()?.putString("time_format", format)?.apply()
        }

        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener {
            finish()
        }

        findViewById<TextView?>(R.id.tv_title)?.text = getString(R.string.time_format)
    }

    override fun onResume() {
        super.onResume()
        val rlGoogleAds = findViewById<RelativeLayout?>(R.id.rl_ads)
        val rlGoogleAds2 = findViewById<RelativeLayout?>(R.id.rl_ads2)
        showBannerAds(rlGoogleAds, rlGoogleAds2)
    }
}

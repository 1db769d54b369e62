/*
 * Lists a fixed set of language codes as radio buttons inside rg_language, one per code, and
 * pre-checks the one matching the "language" value in AppPreferences. Each button's id is its
 * index in that list. The same list is handed to a LanguageChangeListener, which is attached only
 * after every button is built and checked. Back navigation either reopens NewDashboardActivity or
 * uses the default behaviour, depending on fromDashboard.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import app.auth.LocaleHelper
import app.auth.PermissionUtils
import app.auth.ViewFocusListener
import app.callbacks.ActionClickListener
import app.callbacks.BaseActivity
import app.callbacks.LanguageChangeListener
import com.velbevel.swordsiptv.R
import kotlinx.android.synthetic.main.activity_app_language.*
import app.prefs.AppPreferences

class AppLanguageActivity : BaseActivity() {

    @JvmField
    var fromDashboard: Boolean = false

    override fun onBackPressed() {
        if (fromDashboard) {
            val intent = Intent(this, NewDashboardActivity::class.java)
            startActivity(intent)
            // finish() removes this screen, so the dashboard's next back press doesn't land here
            // again.
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        PermissionUtils.applyTheme(this)
        setContentView(R.layout.activity_app_language)

        ivBack?.setOnClickListener(ActionClickListener(this, 1))

        tv_title?.text = getString(R.string.app_language)

        val localeList = arrayOf(
            "en", "ar", "fr", "de", "el", "hi", "it", "pl",
            "pt", "ro", "es", "sv", "tr"
        )
        // Stored language code, "en" when nothing is stored
        val selectedLanguage = AppPreferences.sharedPreferences?.getString("language", "en") ?: "en"

        for ((index, locale) in localeList.withIndex()) {
            val radioButton = RadioButton(this)
            radioButton.text = LocaleHelper.getLanguageName(locale)
            // The id is the position in localeList, so "fr" gets id 2, and a checked id indexes
            // the same array passed to LanguageChangeListener.
            radioButton.id = index

            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // These margins and the padding below are raw pixel values, not dp.
            layoutParams.setMargins(20, 0, 0, 0)
            radioButton.layoutParams = layoutParams

            radioButton.setTextColor(ContextCompat.getColor(this, R.color.white))
            radioButton.setButtonDrawable(ContextCompat.getDrawable(this, R.drawable.radio_selector))
            radioButton.setPadding(50, 10, 20, 20)
            radioButton.textSize = 20f

            // If the stored code isn't in localeList, no button starts checked.
            radioButton.isChecked = locale == selectedLanguage
            radioButton.onFocusChangeListener = ViewFocusListener(radioButton, 1.09f)
            rg_language.addView(radioButton)
        }

        // This listener is attached after the loop, so pre-checking the stored language doesn't go
        // through it.
        rg_language.setOnCheckedChangeListener(LanguageChangeListener(this, localeList))
    }

    override fun onResume() {
        super.onResume()
        loadAds(rl_ads, rl_ads2)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}

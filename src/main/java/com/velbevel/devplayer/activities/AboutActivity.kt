/*
 * Fills a static about screen in onCreate with the title, app name and the version read from the
 * package manager. Back finishes the screen, and the terms text opens TermsConditionActivity.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.callbacks.BaseActivity
import com.velbevel.swordsiptv.R
import utils.ThemeUtils

/** About: the app's name and version, and the way to the terms and conditions. */
class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_about)
        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.about_us)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_app_name)?.text = getString(R.string.app_name)
        // A failed lookup or a null versionName both fall back to 1.0, appended after the version
        // label.
        val version = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        findViewById<TextView>(R.id.tv_version)?.text = getString(R.string.version) + " " + (version ?: "1.0")
        findViewById<TextView>(R.id.tv_terms)?.setOnClickListener {
            startActivity(Intent(this, TermsConditionActivity::class.java))
        }
    }
}

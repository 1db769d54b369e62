/*
 * Shows the bundled terms-and-conditions HTML asset in a WebView with JavaScript and DOM storage
 * enabled, under a title bar whose back arrow finishes the activity. The orientation is reapplied
 * on each configuration change and again on every resume.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.velbevel.swordsiptv.R
import app.auth.SessionUtils
import utils.ThemeUtils

class TermsConditionActivity : AppCompatActivity() {

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        SessionUtils.applyOrientation(newConfig.orientation, this@TermsConditionActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this@TermsConditionActivity)
        setContentView(R.layout.activity_terms_condition)


        findViewById<TextView?>(R.id.tv_title)?.text = getString(R.string.terms_and_conditions)

        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener {
            finish()
        }
        // Anything thrown while the WebView is set up is only logged. The activity then stays open
        // with its title and back arrow but no page content.
        try {

            findViewById<WebView>(R.id.webView).setWebChromeClient(WebChromeClient())
            findViewById<WebView>(R.id.webView).setWebChromeClient(object : WebChromeClient() {
            })
            findViewById<WebView?>(R.id.webView)?.settings?.javaScriptEnabled = true
            findViewById<WebView?>(R.id.webView)?.settings?.domStorageEnabled = true
            findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/terms_and_conditions.html")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // The current configuration's orientation is reapplied here as well, so it also takes
        // effect when the screen returns from the background.
        SessionUtils.applyOrientation(resources.configuration.orientation, this@TermsConditionActivity)
    }
}

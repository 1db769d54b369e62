/*
 * Gives every screen the chosen locale and theme when it is created. It also offers view lookups
 * and ad hooks, and the ad hooks only hide their containers.
 */
package app.callbacks

import android.os.Bundle
import android.view.View
import app.auth.LocaleHelper
import utils.ThemeUtils
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens. The ad service is not part of this build: the ad containers are
 * hidden and nothing is shown in them.
 */
open class BaseActivity : AppCompatActivity() {

    /** Set once the splash has opened its follow-up screen (ActivityRunnable case 4). */
    @JvmField
    var isLaunched = false

    /** Every screen takes the language and theme chosen in the settings. */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Locale and theme are set before super.onCreate, so the restored and inflated views use
        // them.
        LocaleHelper.applyLocale(this)
        ThemeUtils.applyTheme(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * All three lookups call findViewById each time; nothing is cached.
     */
    fun findCachedView(id: Int): View? = findViewById(id)

    fun findViewCached(id: Int): View? = findViewById(id)

    fun findCachedViewById(id: Int): View? = findViewById(id)

    fun loadAds(vararg containers: View?) {
        // Null entries are skipped; the other three ad methods also end here, so every container
        // stays hidden.
        for (container in containers) container?.visibility = View.GONE
    }

    fun addAds(vararg containers: View?) = loadAds(*containers)

    fun showAds(vararg containers: View?) = loadAds(*containers)

    fun showBannerAds(vararg containers: View?) = loadAds(*containers)
}

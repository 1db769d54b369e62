/*
 * Entry screen with buttons that each start another activity: a playlist-URL login, an Xtream-code
 * login, local media and a VPN certificate screen. Every button gets a ButtonFocusListenerAlt.
 * After that, the VPN button is always hidden, and the local-media button is hidden when
 * SessionUtils reports local media as disabled. The orientation is reapplied on each configuration
 * change and resume, and the ad container loads on each resume.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import app.callbacks.BaseActivity
import com.velbevel.swordsiptv.R
import app.auth.ButtonFocusListenerAlt
import app.auth.SessionUtils
import com.velbevel.devplayer.vpn.activties.AddedVpnCertificateActivity
import com.velbevel.ndplayer.activities.MainActivity
import utils.ThemeUtils

class WelcomeActivity : BaseActivity() {

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        SessionUtils.applyOrientation(newConfig.orientation, this@WelcomeActivity)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this@WelcomeActivity)

        setContentView(R.layout.activity_welcome)


        // finish is not called, so this screen stays on the back stack and pressing back returns
        // here.
        findViewById<Button?>(R.id.tv_load_your_playlist_url)?.setOnClickListener {
            startActivity(Intent(this@WelcomeActivity, M3uLoginActivity::class.java))
        }
        findViewById<Button?>(R.id.tv_login_with_xtreamcode_api)?.setOnClickListener {
            startActivity(Intent(this@WelcomeActivity, LoginXtreamActivity::class.java))
        }

        findViewById<Button?>(R.id.tv_local_media)?.setOnClickListener {
            startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
        }

        findViewById<Button?>(R.id.buttonVpn)?.setOnClickListener {
            startActivity(Intent(this@WelcomeActivity, AddedVpnCertificateActivity::class.java))
        }

        // Each focus listener gets its own button and this activity.
        findViewById<Button?>(R.id.tv_load_your_playlist_url)?.onFocusChangeListener =
            ButtonFocusListenerAlt(findViewById<Button?>(R.id.tv_load_your_playlist_url), this)


        findViewById<Button?>(R.id.tv_login_with_xtreamcode_api)?.onFocusChangeListener =
            ButtonFocusListenerAlt(findViewById<Button?>(R.id.tv_login_with_xtreamcode_api), this)


        findViewById<Button?>(R.id.tv_local_media)?.onFocusChangeListener =
            ButtonFocusListenerAlt(findViewById<Button?>(R.id.tv_local_media), this)

        findViewById<Button?>(R.id.buttonVpn)?.onFocusChangeListener =
            ButtonFocusListenerAlt(findViewById<Button?>(R.id.buttonVpn), this)

        // Hide the buttonVpn
        findViewById<Button?>(R.id.buttonVpn)?.visibility = View.GONE

        // The check runs on every onCreate. GONE takes the button out of the layout, so the other
        // buttons close the gap.
        if(SessionUtils.isLocalMediaDisabled()){
            findViewById<Button?>(R.id.tv_local_media)?.visibility = View.GONE
        }





    }

    override fun onResume() {
        super.onResume()
        // The orientation is reapplied on each resume, not only when the configuration changes.
        SessionUtils.applyOrientation(resources.configuration.orientation, this@WelcomeActivity)
        val googleAds = findViewById<RelativeLayout?>(R.id.rl_ads)
        // loadAds runs on every resume, including a return from any of the started screens.
        loadAds(googleAds)

    }


}

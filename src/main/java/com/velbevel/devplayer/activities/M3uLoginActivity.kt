/*
 * Login screen that takes a playlist URL in et_p3. The name field is hidden on every resume, and
 * only the negative button, labelled add user, is visible. validateInput rejects blank input or
 * input with spaces, then shakes and refocuses the field. validateAndLogin accepts the URL when a
 * formatted entry from SessionUtils.getUrlList contains it, calls LoginHelper.login once, and
 * shows a toast when there is no match.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import com.velbevel.swordsiptv.R
import app.callbacks.BaseActivity
import app.callbacks.ClickListener
import app.callbacks.ClickListener2
import kotlinx.android.synthetic.main.activity_m3u_login.*
import app.auth.ButtonFocusListenerAlt
import utils.LoginHelper
import app.auth.SessionUtils
import app.auth.ToastUtils
import utils.applyTheme

class M3uLoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme(this)
        setContentView(R.layout.activity_m3u_login)

        // If btn_negative is null, the safe-call assignment skips the right-hand side, so the `!!`
        // is evaluated only when the button exists.
        btn_negative?.onFocusChangeListener =
            ButtonFocusListenerAlt(btn_negative!!, this)
        btn_negative?.text = getString(R.string.add_user)
        btn_positive?.text = getString(R.string.login)

        // The positive button is hidden, though it still gets a click listener below.
        btn_positive?.visibility = View.GONE

        btn_negative?.setOnClickListener(ClickListener2(this, 8))
        btn_positive?.setOnClickListener(ClickListener(this, 9))
        loadAds(rl_ads, rl_ads2)
    }

    public override fun onResume() {
        super.onResume()

        et_name?.isFocusable = false
        et_name?.visibility = View.GONE
        et_p3?.isFocusable = true
        et_p3?.requestFocus()
    }


    fun validateInput(input: String): Boolean {
        // Characters at or below space are trimmed from both ends, so "  \t" counts as blank and
        // shows the required error.
        if (input.trim { it <= ' ' }.isEmpty()) {
            et_p3?.error = getString(R.string.required)
            shakeAndFocus(et_p3)
            return false
        } else if (input.contains(" ")) {
            // The toast uses the AppActivity instance as its context rather than this screen.
            ToastUtils.makeText(
                AppActivity.getInstance(),
                getString(R.string.remove_white_space), 3000, 3
            ).show()

            shakeAndFocus(et_p3)
            return false
        }
        return true
    }

    fun validateAndLogin(url: String, name: String) {
        val urlList =
            SessionUtils
                .getUrlList(url)
        var isUrlValid = false

        // The URL is valid when a formatted entry of the list contains it.
        for (validUrl in urlList) {
            val parsedValidUrl: String =
                SessionUtils.formatUrl(
                    validUrl
                )

            // This is a substring test: a formatted entry "abcdef" accepts the URL "bcd".
            if (parsedValidUrl.contains(url)) {
                // finishCaller is false, so this screen stays open after login starts.
                LoginHelper.login(this, url, name, credentials = true, finishCaller = false)
                isUrlValid = true
                break
            }
        }

        if (!isUrlValid) {
            ToastUtils.makeText(this, getString(R.string.url_not_valid), 3000, 3)
                .show()
        }
    }

    fun shakeAndFocus(editText: EditText?) {
        editText?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
        editText?.requestFocus()
        // Touch focus always goes to et_p3, whichever field was passed in.
        et_p3?.requestFocusFromTouch()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        SessionUtils.applyOrientation(newConfig.orientation, this)
        // Only non-TV devices are recreated after the orientation is applied; TV devices keep the
        // current instance.
        if (!SessionUtils.isTvDevice(this)) {
            recreate()
        }
    }

    companion object {
        @JvmField
        val defaultFlag: Int = 0
    }
}

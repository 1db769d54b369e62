/*
 * Shows an update screen that starts a version check as soon as it is created. The status area is
 * first filled through UpdateStatusRunnable with false and "1.0". Then checkForUpdate runs
 * AppUpdateSource off the main thread and hands the outcome to OnlineVersionObserver, which is
 * given this activity as its VersionCheckListener. onUpdateCheckResult posts the reported flag and
 * version through the same UpdateStatusRunnable and hides the progress bar that checkForUpdate
 * showed.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import auth.AppUpdateSource
import app.auth.ButtonFocusListenerAlt
import app.auth.OnlineVersionObserver
import app.auth.PermissionUtils
import app.auth.SessionUtils
import app.callbacks.ActionClickListener
import app.callbacks.BaseActivity
import app.callbacks.ClickListener
import app.callbacks.ClickListener2
import app.callbacks.ClickListener3
import app.callbacks.UpdateStatusRunnable
import com.velbevel.swordsiptv.R
import kotlinx.android.synthetic.main.activity_app_update.*
import listeners.VersionCheckListener
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class AppUpdateActivity : BaseActivity(), VersionCheckListener {

    @JvmField
    var updateFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        PermissionUtils.applyTheme(this)
        setContentView(R.layout.activity_app_update)

        tv_title?.text = getString(R.string.check_update)
        ivBack?.setOnClickListener(ClickListener(this, 3))

        btn_negative?.text = getString(R.string.back)
        btn_positive?.text = getString(R.string.check_update)

        btn_positive?.setOnClickListener(ClickListener3(this, 2))
        // A view keeps one click listener, so this ActionClickListener replaces the ClickListener
        // set on ivBack above.
        ivBack?.setOnClickListener(ActionClickListener(this, 2))
        btn_negative?.setOnClickListener(ClickListener2(this, 3))

        btn_positive?.onFocusChangeListener = ButtonFocusListenerAlt(btn_positive, this)
        btn_negative?.onFocusChangeListener = ButtonFocusListenerAlt(btn_negative, this)

        // Fills the status with the arguments that a result reporting no newer version would pass,
        // before the real check finishes.
        runOnUiThread(UpdateStatusRunnable(this, false, "1.0"))

        checkForUpdate()
    }

    override fun onResume() {
        super.onResume()
        // Time and date are read again on every resume, so they are current after returning from
        // another screen.
        tv_time?.text = SessionUtils.getTime()
        tv_date?.text = SessionUtils.getDate()
        loadAds(rl_ads, rl_ads2)
    }

    fun checkForUpdate() {
        // Made visible before subscribing; in this class only onUpdateCheckResult hides it again.
        progressBar?.visibility = View.VISIBLE

        // Runs the version check in the background and reports on the main thread
        Observable.fromCallable(AppUpdateSource)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(OnlineVersionObserver("1.0", this))
    }

    override fun onUpdateCheckResult(isNewVersionAvailable: Boolean, version: String) {
        runOnUiThread(UpdateStatusRunnable(this, isNewVersionAvailable, version))
        progressBar?.visibility = View.GONE
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}

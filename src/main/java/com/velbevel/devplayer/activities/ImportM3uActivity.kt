/*
 * Playlist import screen. After importer.prepare(), DownloadSource runs as an RxJava callable on
 * the io scheduler, and its result reaches DownloadObserver on the main thread. onItemSelected,
 * from SettingsListener, hands the selected type to a BackgroundTaskRunnable on the UI thread.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import interfaces.SettingsListener
import com.velbevel.swordsiptv.R
import app.callbacks.BackgroundTaskRunnable
import app.callbacks.BaseActivity
import common.DownloadObserver
import common.DownloadSource
import app.data.PlaylistDatabase
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_import.*
import utils.applyTheme

class ImportM3uActivity : BaseActivity(), SettingsListener {

    /**
     * Created together with the activity, which it receives as its argument.
     */
    val importer = PlaylistDatabase(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window flag is set before super.onCreate and before the content view exists.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        super.onCreate(savedInstanceState)
        applyTheme(this)
        setContentView(R.layout.activity_import)

        val action = intent.action
        llStatus?.visibility = View.VISIBLE
        ll_EPG?.visibility = View.GONE

        // Runs before the download is subscribed, so the importer is prepared before
        // DownloadSource starts.
        importer.prepare()
        tvLoading?.text = getString(R.string.downloading_file)


        loadAds(rl_ads, rl_ads2)

        val callable = DownloadSource(this, defaultFlag)
        Observable.fromCallable(callable)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DownloadObserver(this))
    }


    override fun onItemSelected(type: String) {
        // runOnUiThread runs the task at once when called on the UI thread and posts it otherwise.
        runOnUiThread(BackgroundTaskRunnable(this, type, defaultFlag))
    }

    companion object {
        @JvmField
        val defaultFlag = 0
    }
}

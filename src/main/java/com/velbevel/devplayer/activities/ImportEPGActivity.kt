/*
 * Screen shown while the TV guide is updated. It gets an EpgViewModel through a factory backed by
 * AppRepository and starts a fetch task in lifecycleScope. It then switches the layout to the EPG
 * status panel and observes importResult and importStatus. A second coroutine on Dispatchers.IO
 * runs an EpgLoader that reports through an ImportCallback bound to this activity.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.velbevel.swordsiptv.R
import app.callbacks.BaseActivity
import app.callbacks.ResultObserver
import common.StatusObserver
import data.ImportCallback
import factory.ViewModelFactory
import kotlinx.android.synthetic.main.activity_import.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import repository.AppRepository
import utils.EpgFetchTask
import utils.EpgLoadTask
import viewmodel.EpgDownloadTask
import viewmodel.EpgLoader
import viewmodel.EpgViewModel

class ImportEPGActivity : BaseActivity() {

    lateinit var viewModel: EpgViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_import)

        tvImportingStreams?.text = resources.getString(R.string.downloading_tv_guide)

        // ViewModelProvider returns the same EpgViewModel to this activity across configuration
        // changes and creates it through the factory only the first time.
        viewModel = ViewModelProvider(this, ViewModelFactory(AppRepository())).get(
            EpgViewModel::class.java
        )

        val epgDownloadTask = EpgDownloadTask(viewModel, null)
        // The fetch starts on the main dispatcher. The load below runs on the IO dispatcher. Both
        // are cancelled when this screen is destroyed; a recreated screen launches them again and
        // the view model runs only the one that had not started.
        lifecycleScope.launch(block = EpgFetchTask(epgDownloadTask, null))


        loadAds(rl_ads, rl_ads2)

        tvEPGStatus?.text = getString(R.string.updating)
        // The message is built as "<now_update> <epg>. " followed by a line break and
        // "<please_wait>", replacing the text set above.
        val importingEPG =
            getString(R.string.now_update) + " " + getString(R.string.epg) + ". \n" + getString(R.string.please_wait)
        tvImportingStreams?.text = importingEPG
        // The import status bar is hidden and the EPG panel is shown instead.
        ll_status_bar?.visibility = View.GONE
        ll_EPG?.visibility = View.VISIBLE

        // Passing this activity as LifecycleOwner means updates arrive only while it is started,
        // and the observers are removed on destroy.
        viewModel.importResult.observe(this,
            ResultObserver(this, 1)
        )
        viewModel.importStatus.observe(this,
            StatusObserver(this, 1)
        )

        val importCallback = ImportCallback(this)
        val epgLoader = EpgLoader(viewModel, importCallback, null)
        // The load runs on the IO dispatcher, off the main thread.
        lifecycleScope.launch(Dispatchers.IO, block = EpgLoadTask(epgLoader, null))
    }

    companion object {
        @JvmField
        val defaultFlag = 0
    }
}

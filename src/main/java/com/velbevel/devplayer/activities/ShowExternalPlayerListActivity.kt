/*
 * Shows a screen whose content comes from a background job: a callable runs on the io scheduler
 * and its result goes to a consumer on the main thread, while onCreate wires the back button and
 * onResume fills the ad slots. The static showListOrEmpty ends the loading state by hiding the
 * progress bar and showing either the list or the no-data layout. confirmAddPlayer, from
 * PlayerUtils.PlayerResultCallback, shows a confirmation dialog and gives the package and class
 * names to AddPlayerConfirmListener.
 */
package com.velbevel.devplayer.activities

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.swordsiptv.R
import common.AddPlayerConfirmListener
import app.callbacks.BaseActivity
import app.callbacks.ClickListener
import app.callbacks.ExternalPlayerScanTask
import common.InstalledAppsConsumer
import data.ExternalPlayerStore
import player.PlayerUtils
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import app.auth.DialogHelper
import app.auth.PermissionUtils

class ShowExternalPlayerListActivity : BaseActivity(), PlayerUtils.PlayerResultCallback {

    @JvmField
    var installedApps: List<ApplicationInfo>? = null
    @JvmField
    var filteredApps: ArrayList<ApplicationInfo>? = null
    /**
     * Set to this in onCreate, so it stays null until onCreate has run.
     */
    var context: Context? = null
    var adapter: ExternalPlayerStore? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so whatever it changes on the activity is in place when the
        // layout is inflated.
        PermissionUtils.applyTheme(this)
        setContentView(R.layout.activity_show_external_player)
        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.external_player)

        context = this

        // Scans the installed apps in the background and delivers the result on the main thread
        Observable.fromCallable(ExternalPlayerScanTask(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(InstalledAppsConsumer(this))

        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(ClickListener(this, 15))
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, not once in onCreate, so ads load again each time the screen
        // comes back to the front.
        loadAds(findViewById<RelativeLayout?>(R.id.rl_ads), findViewById<RelativeLayout?>(R.id.rl_ads2))
    }

    override fun confirmAddPlayer(packageName: String?, className: String?) {
        // Nothing is added here: the names only reach AddPlayerConfirmListener, which the dialog
        // gets as its listener.
        DialogHelper.showConfirmationDialog(
            this,
            "",
            getString(R.string.are_you_sure_you_want_add_player),
            AddPlayerConfirmListener(this, packageName, className)
        )
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Every lookup is null-safe, so a layout without one of these views is skipped; with false
         * the no-data layout shows and the list is hidden, and in both cases the progress bar is
         * hidden.
         */
        @JvmStatic
        fun showListOrEmpty(activity: ShowExternalPlayerListActivity, isDataAvailable: Boolean) {
            activity.findViewById<View?>(R.id.include_progress_bar)?.visibility = View.GONE
            if (isDataAvailable) {
                activity.findViewById<View?>(R.id.includeNoDataLayout)?.visibility = View.GONE
                activity.findViewById<RecyclerView?>(R.id.recyclerView)?.visibility = View.VISIBLE
            } else {
                activity.findViewById<View?>(R.id.includeNoDataLayout)?.visibility = View.VISIBLE
                activity.findViewById<RecyclerView?>(R.id.recyclerView)?.visibility = View.GONE
            }
        }
    }
}

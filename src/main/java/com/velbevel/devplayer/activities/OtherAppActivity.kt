/*
 * Lists other apps the user can install and sends each choice to the app store. onCreate checks
 * storage permissions, then wires the back button and three install links to shared click
 * listeners, each given its own code. openStore builds a market link for a package and shows
 * device_not_supported when no store can take it.
 */
package com.velbevel.devplayer.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.auth.ToastUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.velbevel.swordsiptv.R
import app.callbacks.ActionClickListener
import app.callbacks.BaseActivity
import ui.ButtonClickListener
import ui.OptionClickListener
import ui.ViewClickListener
import app.auth.PermissionUtils

class OtherAppActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The storage permission check runs before the layout is set.
        PermissionUtils.checkStoragePermissions(this)
        setContentView(R.layout.activity_other_app)

        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(ViewClickListener(this, 11))
        findViewById<TextView>(R.id.tv_title)?.text =
            getString(R.string.other_application)

        // Each install link uses a different listener class with its own code, so the action for a
        // link is decided inside that listener.
        findViewById<TextView>(R.id.tvInstallMediaPlayer)?.setOnClickListener(ButtonClickListener(this, 9))
        findViewById<TextView>(R.id.tvInstallDiary)?.setOnClickListener(OptionClickListener(this, 8))
        findViewById<TextView>(R.id.tvInstallXtreamPlayer)?.setOnClickListener(ActionClickListener(this, 11))
    }

    override fun onResume() {
        super.onResume()
        addAds(findViewById<RelativeLayout>(R.id.rl_ads), findViewById<RelativeLayout>(R.id.rl_ads2))
    }

    /** Opens the app store page of packageName; device_not_supported when no store handles it. */
    fun openStore(packageName: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        try {
            // Throwing here sends the case of no matching app into the same catch block as a
            // failing startActivity, so both end with the same toast.
            if (intent.resolveActivity(packageManager) == null) throw ActivityNotFoundException()
            startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.makeText(this, getString(R.string.device_not_supported), 3000, 3).show()
        }
    }

}

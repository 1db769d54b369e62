/*
 * Opens the URL from the launching intent in an external video player chosen by the "player_type"
 * extra. The type is "mx" when that extra is missing or empty. For "mx" it targets the pro package
 * if the package manager finds it and the ad package otherwise, and a failed launch shows an
 * install dialog. For "vlc" it checks the package and then sends ACTION_VIEW, falling back to
 * showVlcInstallDialog. Any other type goes to PlayerFallback.start. videoUri is set before any
 * branch runs, and an intent with no URL just finishes the activity.
 */
package com.velbevel.devplayer.activities

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.velbevel.swordsiptv.R
import app.callbacks.CancelMxListener
import app.callbacks.CancelVlcListener
import app.callbacks.InstallMxListener
import app.callbacks.InstallVlcListener
import player.PlayerUtils

class ExternalPlayerActivity  : AppCompatActivity(), PlayerUtils.PlayerResultCallback {

    /**
     * Exposed as a plain field for Java callers. It is assigned only when the URL is non-empty,
     * and every `!!` read below sits inside that branch.
     */
    @JvmField
    var videoUri: Uri? = null

    /**
     * The dialog cannot be dismissed by back or outside touch, so the user must pick install or
     * cancel. Both listeners get this activity and flagNone.
     */
    fun showVlcInstallDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.media_player))
        builder.setMessage(getString(R.string.alert_vlc_player))
        builder.setPositiveButton(
            getString(R.string.install_it),
            InstallVlcListener(this, flagNone)
        )
        builder.setNegativeButton(
            getString(R.string.cancel),
            CancelVlcListener(this, flagNone)
        )
        builder.setCancelable(false)
        builder.create().show()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An absent or empty extra gives "mx", "vlc" passes through unchanged, and any other
        // string, such as "exo", reaches the else branch.
        val playerType = intent?.getStringExtra("player_type")
            ?.takeIf { it.isNotEmpty() } ?: "mx"
        // A null intent or extras bundle gives a null url, which leads to the finish branch below.
        val url = intent?.extras?.let { bundle ->
            bundle.getString("url")
        }
        if (!url.isNullOrEmpty()) {
            videoUri = Uri.parse(url)
            when (playerType) {
                "mx" -> {
                    try {
                        val pm = this.packageManager
                        // Stays on the pro package unless the lookup throws NameNotFoundException,
                        // in which case the ad package is used.
                        var mxPackage = "com.mxtech.videoplayer.pro"
                        try {
                            pm.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES)
                        } catch (e: PackageManager.NameNotFoundException) {
                            e.printStackTrace()
                            mxPackage = "com.mxtech.videoplayer.ad"
                        }

                        // Only the pro intent also sets its package. Either startActivity can
                        // throw ActivityNotFoundException, which the outer catch handles.
                        if (mxPackage == "com.mxtech.videoplayer.pro") {
                            val intent = Intent()
                            intent.setClassName(
                                "com.mxtech.videoplayer.pro",
                                "com.mxtech.videoplayer.pro.ActivityScreen"
                            )
                            intent.putExtra("package", this.packageName)
                            intent.setDataAndType(videoUri, "application/x-mpegURL")
                            intent.setPackage("com.mxtech.videoplayer.pro")
                            startActivity(intent)
                            // The activity removes itself once the player has been handed the URL.
                            finish()
                        } else {
                            val intent = Intent()
                            intent.setClassName(
                                "com.mxtech.videoplayer.ad",
                                "com.mxtech.videoplayer.ad.ActivityScreen"
                            )
                            intent.putExtra("package", this.packageName)
                            intent.setDataAndType(videoUri, "application/x-mpegURL")
                            startActivity(intent)
                            finish()
                        }
                    } catch (ex: ActivityNotFoundException) {
                        // This is reached when neither player activity could be started; the
                        // activity stays open behind the dialog because finish was skipped.
                        val builder = AlertDialog.Builder(this)
                        builder.setTitle(getString(R.string.media_player))
                        builder.setMessage(getString(R.string.alert_mx_player))
                        builder.setPositiveButton(
                            getString(R.string.install_it),
                            InstallMxListener(this)
                        )
                        builder.setNegativeButton(
                            getString(R.string.cancel),
                            CancelMxListener(this, flagNone)
                        )
                        builder.setCancelable(false)
                        builder.create().show()
                    }
                }
                "vlc" -> {
                    val packageManager = this.packageManager
                    val isVlcPackageInstalled: Boolean
                    // The try expression yields true when the lookup succeeds and false when the
                    // package is not installed.
                    isVlcPackageInstalled = try {
                        packageManager.getPackageInfo(
                            "org.videolan.vlc",
                            PackageManager.GET_ACTIVITIES
                        )
                        true
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        false
                    }

                    if (isVlcPackageInstalled) {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.setPackage("org.videolan.vlc")
                            // The normalizing setter lowercases the URI scheme and the MIME type
                            // before the player receives them.
                            intent.setDataAndTypeAndNormalize(this.videoUri!!, "video/*")
                            startActivityForResult(intent, 42)
                            // Applies the fade animations to the switch into the player.
                            overridePendingTransition(R.anim.fade_out, R.anim.fade_in)
                            finish()
                        } catch (e: ActivityNotFoundException) {
                            showVlcInstallDialog()
                        }
                    } else {
                        showVlcInstallDialog()
                    }
                }
                else -> {
                    // Handles every player type other than "mx" and "vlc".
                    PlayerFallback.start(this, videoUri!!)
                }
            }
        } else {
            // A null or empty URL leaves nothing to play, so the activity closes at once.
            finish()
        }
        // This runs on every path, including those that have already called finish.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Required by PlayerUtils.PlayerResultCallback; it has no body here.
     */
    override fun confirmAddPlayer(packageName: String?, className: String?) {
    }

    /**
     * flagNone is the value 0 passed to the dialog listeners.
     */
    companion object {
        @JvmField
        val flagNone: Int = 0
    }
}

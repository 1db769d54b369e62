/*
 * Hands the URI as the string extra "url" to ExternalVideoPlayerActivity and finishes the calling
 * activity, so it doesn't stay behind the player.
 */
package com.velbevel.devplayer.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.velbevel.devplayer.player.ExternalVideoPlayerActivity

/** A player type no outside app is known for: the URL plays in the app's own player instead. */
object PlayerFallback {
    @JvmStatic
    fun start(activity: Activity, uri: Uri) {
        activity.startActivity(Intent(activity, ExternalVideoPlayerActivity::class.java).putExtra("url", uri.toString()))
        activity.finish()
    }
}

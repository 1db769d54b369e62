/*
 * Starts the base player on the URL given in the intent and reacts to playback errors. Each
 * failure below the limit schedules a delayed retry through UiRunnable. Past the limit, a toast
 * tells the user and the screen closes. reload and refresh split setting the media from starting
 * it, so a retry can do the two apart.
 */
package com.velbevel.devplayer.player

import android.os.Bundle
import app.auth.ToastUtils
import app.callbacks.UiRunnable
import app.player.BasePlayerActivity
import com.velbevel.swordsiptv.R

/**
 * Plays a raw URL ("url", titled "name") in the app, for a player type no outside app handles.
 * A playback error retries up to errorLimit times (UiRunnable case 1), then the screen closes.
 */
class ExternalVideoPlayerActivity : BasePlayerActivity() {
    @JvmField
    var errorCount = 0
    @JvmField
    var errorLimit = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url")
        // Without a URL there is nothing to play, so the screen closes at once; the title extra
        // may be null.
        if (url.isNullOrEmpty()) finish() else play(url, intent.getStringExtra("name"))
    }

    override fun onPlaybackError() {
        if (errorCount < errorLimit) {
            // Waits 2 s before the retry, posted on the base class's controls handler; nothing is
            // posted while that handler is null.
            controlsHandler?.postDelayed(UiRunnable(this, 1), 2000L)
        } else {
            // After errorLimit failures the message stays for 3 s and the screen closes.
            ToastUtils.makeText(this, getString(R.string.play_back_error), 3000, 3).show()
            finish()
        }
    }

    /** Sets the media again from the URL. */
    fun reload() {
        // Does nothing while player is null; the new media only starts after refresh.
        player?.setMediaItem(com.google.android.exoplayer2.MediaItem.fromUri(currentUrl))
    }

    /** Prepares and starts the (re)loaded media. */
    fun refresh() {
        // prepare has to come before play, because play on its own would not load the new media
        // item.
        player?.prepare()
        player?.play()
    }

    companion object
}

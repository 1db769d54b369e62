package com.velbevel.ndplayer.player

import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import app.callbacks.SwitchRunnable
import app.player.BasePlayerActivity
import java.io.File
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

/** Plays a video file of the device ("path"), seeking by 10 s; the controls hide 3 s after a seek. */
class FilePlayerActivity : BasePlayerActivity() {
    @JvmField
    var seekIncrement: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // CookieHandler's default is global to the process; the identity check avoids setting it
        // again when it is already this manager.
        if (CookieHandler.getDefault() !== cookieManager) CookieHandler.setDefault(cookieManager)
        val path = intent.getStringExtra("path")
        // A missing path closes the screen. The title is the file name, so "/sdcard/a/clip.mp4"
        // gives "clip.mp4".
        if (path.isNullOrEmpty()) finish() else play(Uri.fromFile(File(path)).toString(), File(path).name)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) return super.onKeyDown(keyCode, event)
        // Without a player the key is still consumed, so it does not reach the base handler.
        val exo = player ?: return true
        seekIncrement = if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) SEEK_STEP_MS else -SEEK_STEP_MS
        showSeek(seekIncrement)
        SwitchRunnable(exo, this, 4).run()
        return true
    }

    companion object {
        /** Keeps cookies of HTTP sources across the screen's players. */
        @JvmField
        val cookieManager = CookieManager().apply { setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER) }
    }
}

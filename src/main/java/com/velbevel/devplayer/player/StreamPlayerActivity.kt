/*
 * Starts playback from the intent, and an episode takes priority over a movie model. A movie
 * model, when present, is recorded as recently watched. Left, right and the media keys go through
 * the open seek method, which subclasses may replace.
 */
package com.velbevel.devplayer.player

import android.os.Bundle
import android.view.KeyEvent
import app.auth.StreamLauncher
import app.callbacks.MultiTaskRunnable
import app.data.PlaylistDatabase
import app.player.BasePlayerActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel

/** The native player for a movie ("model") or a series episode ("episode_model"); seeks by 10 s. */
open class StreamPlayerActivity : BasePlayerActivity() {
    /**
     * Signed offset of the last seek request: SEEK_STEP_MS for forward and its negative for back.
     */
    @JvmField
    var seekOffset: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = intent.getParcelableExtra<StreamDataModel>("model")
        val episode = intent.getSerializableExtra("episode_model") as? EpisodeSeasonModel
        // Only the movie model is recorded, so an episode on its own adds nothing to recent
        // watches.
        if (model != null) PlaylistDatabase(this).insert(arrayListOf(model), "recent_watch", false)
        // With neither extra, nothing plays and the screen stays open.
        if (episode != null) {
            play(StreamLauncher.buildSeriesUrl(episode), episode.title)
        } else if (model != null) {
            play(StreamLauncher.buildStreamUrl(model), model.name)
        }
    }

    /** Seeks by offsetMs, clamped at 0; the seek overlay hides 3 s after the last seek. */
    open fun seek(offsetMs: Long) {
        seekOffset = offsetMs
        showSeek(offsetMs)
        // Runs at once on this thread with the player view.
        MultiTaskRunnable(playerView, this, 2).run()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = when (keyCode) {
        KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> { seek(SEEK_STEP_MS); true }
        KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND -> { seek(-SEEK_STEP_MS); true }
        else -> super.onKeyDown(keyCode, event)
    }

    companion object
}

/*
 * Base for the player screens. onCreate inflates the player layout, creates a main-thread Handler
 * and one ExoPlayer, routes its errors to onPlaybackError and binds the player to the view.
 * onDestroy cancels queued handler work and releases the player, leaving it null.
 */
package app.player

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.auth.ToastUtils
import app.callbacks.BaseActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.velbevel.swordsiptv.R
import media.SeekablePlayerView

/** What every player screen shares: the ExoPlayer on layout player, the title and the controls handler. */
abstract class BasePlayerActivity : BaseActivity() {
    @JvmField
    var player: ExoPlayer? = null
    @JvmField
    var controlsHandler: Handler? = null
    @JvmField
    var currentUrl: String = ""

    /**
     * Looked up on every access, so it is valid only after setContentView in onCreate.
     */
    val playerView: SeekablePlayerView get() = findViewById(R.id.player_view)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        controlsHandler = Handler(Looper.getMainLooper())
        val exo = ExoPlayer.Builder(this).build()
        exo.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) = onPlaybackError()
        })
        player = exo
        playerView.player = exo
    }

    /** Plays url from its start and shows title. */
    fun play(url: String, title: String?) {
        currentUrl = url
        (findCachedView(R.id.tv_title) as TextView?)?.text = title.orEmpty()
        // After onDestroy the player is null, so only the URL and the title are updated.
        player?.run {
            setMediaItem(MediaItem.fromUri(url))
            prepare()
            playWhenReady = true
        }
    }

    open fun onPlaybackError() {
        ToastUtils.makeText(this, getString(R.string.play_back_error), 3000, 3).show()
    }

    /** Shows the seek overlay with the offset of the last seek. */
    fun showSeek(offsetMs: Long) {
        (findCachedView(R.id.tv_seek) as TextView?)?.text = (if (offsetMs > 0) "+" else "") + offsetMs / 1000 + "s"
        // The text set just above reads "-10s" for -10000 ms and "0s" for 0. Integer division
        // truncates, so 1500 ms reads "+1s".
        findCachedView(R.id.ll_seek_overlay)?.visibility = View.VISIBLE
        playerView.showController()
    }

    fun hideControls() {
        playerView.hideController()
        findCachedView(R.id.ll_seek_overlay)?.visibility = View.GONE
    }

    override fun onDestroy() {
        // A null token removes every queued callback and message before the player is released.
        controlsHandler?.removeCallbacksAndMessages(null)
        player?.release()
        player = null
        super.onDestroy()
    }

    companion object {
        const val SEEK_STEP_MS = 10_000L
    }
}

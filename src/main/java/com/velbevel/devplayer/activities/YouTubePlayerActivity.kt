/*
 * Plays the "youtube_trailer" intent extra in a YouTubePlayerView, or leaves at once when the
 * extra is missing or empty. The view is added as a lifecycle observer. Once the player reports it
 * is ready, the stored value is passed to loadVideo starting at zero seconds. onDestroy releases
 * the view.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velbevel.swordsiptv.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YouTubePlayerActivity : AppCompatActivity() {

    /**
     * A missing extra is stored as an empty string, and onCreate checks for that before it sets up
     * the player.
     */
    var trailerUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_you_tube_player)


        trailerUrl = intent.getStringExtra("youtube_trailer")?:""
        if (trailerUrl.isEmpty()) {
            // By default this finishes the activity, so an empty value closes the screen right
            // after its layout is set.
            onBackPressed()
        } else {
            findViewById<YouTubePlayerView?>(R.id.youtube_player_view)?.let { view ->
                lifecycle.addObserver(view)

                view.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        // The second argument is the start position in seconds, so playback starts
                        // from the beginning.
                        youTubePlayer.loadVideo(trailerUrl, 0f)
                    }
                })
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The view is looked up again here and released after super.onDestroy.
        findViewById<YouTubePlayerView?>(R.id.youtube_player_view)?.release()
    }
}

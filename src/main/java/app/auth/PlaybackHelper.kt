package app.auth

import android.content.Context
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel

/** The URL builders and the MX/VLC launch of StreamLauncher under the names the menus use. */
object PlaybackHelper {
    fun normalizeUrl(url: String): String = StreamLauncher.encodeUrl(url)

    fun streamUrl(model: StreamDataModel?): String = StreamLauncher.buildStreamUrl(model)

    fun episodeUrl(model: EpisodeSeasonModel?): String = StreamLauncher.buildSeriesUrl(model)

    fun playWith(context: Context, url: String, player: String) = StreamLauncher.openExternalPlayer(context, url, player)
}

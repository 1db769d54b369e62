/*
 * Turns stored server credentials and stream models into playback URLs and starts the player
 * activity the user picked for live, movie or series content. Each URL builder reads the base URL,
 * username and password from CredentialPrefs on every call, and format options from
 * AppPreferences, so changed settings apply on the next call. playStream splits by stream type
 * into playLiveStream or playMovie, which choose among the in-app, native and external player
 * activities. playStreamWithCast first checks cast support, the isActive flag and the current cast
 * session, and falls back to playStream. External-player routes receive a finished URL, while the
 * in-app players receive the model itself.
 */
package app.auth

import android.content.Context
import android.content.Intent
import android.view.View
import com.velbevel.devplayer.activities.ExternalPlayerActivity
import com.velbevel.devplayer.activities.PlayExternalPlayerActivity
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.devplayer.player.StreamPlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.MyMoviePlayerActivity
import com.google.android.gms.cast.framework.CastContext
import app.data.CredentialPrefs
import app.prefs.AppPreferences
import app.state.PlayerState

/**
 * Stream launcher — builds stream URLs and routes playback to the selected player.
 *
 * Remote media URLs follow the Xtream-compatible format:
 *   Live:    {base}live/{user}/{pass}/{id}{ext}
 *   Movie:   {base}movie/{user}/{pass}/{id}.{ext}
 *   Series:  {base}series/{user}/{pass}/{id}.{ext}
 *   EPG:     {base}xmltv.php?username={user}&password={pass}
 *   Timeshift: {base}timeshift/{user}/{pass}/{dur}/{start}/{id}{ext}
 */
object StreamLauncher {

    /**
     * Encode spaces in URLs.
     */
    fun encodeUrl(url: String): String {
        // Only spaces are replaced, so other reserved characters in credentials or ids pass
        // through unchanged; for example "my pass" becomes "my%20pass".
        return url.replace(" ", "%20")
    }

    /**
     * Build live stream URL.
     * Formula: {base}live/{user}/{pass}/{streamId}{liveFormat},
     * or {base}{user}/{pass}/{streamId} when no live format is set.
     */
    fun buildLiveUrl(streamId: String?): String {
        val liveType = AppPreferences.prefs?.getString("live_format", "") ?: ""
        val base = CredentialPrefs.prefs?.getString("url", "") ?: ""
        val user = CredentialPrefs.prefs?.getString("username", "") ?: ""
        val pass = CredentialPrefs.prefs?.getString("password", "") ?: ""
        val url = if (liveType.isEmpty()) {
            encodeUrl("$base$user/$pass/$streamId")
        } else {
            encodeUrl("${base}live/$user/$pass/$streamId$liveType")
        }
        return url
    }

    /**
     * Build the playback URL of a stream: the raw URL for M3U logins,
     * the live URL for live and radio, otherwise the movie URL.
     * Movie formula: {base}movie/{user}/{pass}/{stream_id}.{ext}
     */
    fun buildStreamUrl(model: StreamDataModel?): String {
        if (model == null) return ""
        // An unset login_type counts as the API login, so credential-based URLs are built.
        val type = AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
        // For M3U logins, model.streamIdOrUrl is returned as it is, with no encoding and no credentials added.
        if (type == "xtream code m3u") {
            return model.streamIdOrUrl ?: ""
        }
        return when (model.streamType) {
            "live", "radio" -> buildLiveUrl(model.streamIdOrUrl)
            else -> {
                val base = CredentialPrefs.prefs?.getString("url", "") ?: ""
                val user = CredentialPrefs.prefs?.getString("username", "") ?: ""
                val pass = CredentialPrefs.prefs?.getString("password", "") ?: ""
                // Unlike live URLs, movie URLs always put a dot before the extension. For example,
                // id 42 with extension mkv gives {base}movie/{user}/{pass}/42.mkv, and with no
                // extension it gives 42.mp4.
                val ext = model.containerExtension ?: "mp4"
                val url = encodeUrl("${base}movie/$user/$pass/${model.streamIdOrUrl}.$ext")
                url
            }
        }
    }

    /**
     * Build series episode stream URL.
     * Formula: {base}series/{user}/{pass}/{episodeId}.{ext}
     */
    @JvmStatic fun buildSeriesUrl(model: EpisodeSeasonModel?): String {
        if (model == null) return ""
        val base = CredentialPrefs.prefs?.getString("url", "") ?: ""
        val user = CredentialPrefs.prefs?.getString("username", "") ?: ""
        val pass = CredentialPrefs.prefs?.getString("password", "") ?: ""
        // A missing extension defaults to mp4. The episode id comes from model.id.
        val ext = model.containerExtension ?: "mp4"
        return encodeUrl("${base}series/$user/$pass/${model.id}.$ext")
    }

    /**
     * Build EPG (XMLTV) URL.
     * Formula: {base}xmltv.php?username={user}&password={pass}
     */
    fun buildEpgUrl(): String {
        // When custom EPG is enabled, the stored epg_url is returned as it is and may be empty.
        // Otherwise the URL is built from the credentials.
        return if (AppUtils2.isEpgEnabled()) {
            AppPreferences.prefs?.getString("epg_url", "") ?: ""
        } else {
            val base = CredentialPrefs.prefs?.getString("url", "") ?: ""
            val user = CredentialPrefs.prefs?.getString("username", "") ?: ""
            val pass = CredentialPrefs.prefs?.getString("password", "") ?: ""
            "${base}xmltv.php?username=$user&password=$pass"
        }
    }

    /**
     * Build timeshift/catchup URL.
     * Formula: {base}timeshift/{user}/{pass}/{durationMin}/{startTime}/{streamId}{liveFormat}
     */
    @JvmStatic fun buildTimeshiftUrl(listing: EpgListing, streamId: String): String {
        val start = listing.start
        val end = listing.end
        // An empty string tells the caller that no catch-up URL can be made for this listing.
        if (start.isNullOrEmpty() || end.isNullOrEmpty()) return ""

        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
        var durationMin = 0L
        // The duration is whole minutes, truncated. For example, start 20:00:00 and end 21:30:00
        // on the same day give 5400000 ms / 1000 / 60 = 90. If either time fails to parse, the
        // value stays 0 and the URL is still built.
        try { durationMin = (fmt.parse(end).time - fmt.parse(start).time) / 1000 / 60 }
        catch (e: java.text.ParseException) { e.printStackTrace() }

        val parse = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
        val format = java.text.SimpleDateFormat("yyyy-MM-dd:HH-mm", java.util.Locale.US)
        var formattedStart = ""
        // Reformats the start from yyyy-MM-dd HH:mm:ss to yyyy-MM-dd:HH-mm, so a 20:00:00 start
        // ends in :20-00. Both formats use the device's default time zone. On a parse failure the
        // segment stays empty.
        try { formattedStart = format.format(parse.parse(start)) }
        catch (e: java.text.ParseException) { e.printStackTrace() }

        // Timeshift falls back to .ts when no live format is set, whereas buildLiveUrl drops both
        // the extension and the live/ segment in that case.
        val ext = (AppPreferences.prefs?.getString("live_format", "") ?: "").ifEmpty { ".ts" }
        val base = CredentialPrefs.prefs?.getString("url", "") ?: ""
        val user = CredentialPrefs.prefs?.getString("username", "") ?: ""
        val pass = CredentialPrefs.prefs?.getString("password", "") ?: ""
        return encodeUrl("${base}timeshift/$user/$pass/$durationMin/$formattedStart/$streamId$ext")
    }

    // ── Play routing (Default / Native / External player) ─────────────

    fun playStream(context: Context, model: StreamDataModel, catId: String?, catType: String) {
        // Only "live" and "radio" go to live routing. Every other value of model.streamType, including
        // null, is treated as a movie.
        when (model.streamType) {
            "live", "radio" -> playLiveStream(context, model, catId, catType)
            else -> playMovie(context, model, catId, catType)
        }
    }

    @JvmStatic fun playLiveStream(context: Context, model: StreamDataModel?, catId: String?, catType: String) {
        try {
            // Only the two built-in names have their own routes. Any other stored value is taken
            // as an external player's app name.
            val selected = AppPreferences.prefs?.getString("live_player_name", "Native Player") ?: "Native Player"
            when (selected) {
                "Default Player" -> {
                    val intent = Intent(context, IJKLivePlayerActivity::class.java).apply {
                        putExtra("type", catType)
                        putExtra("category_id", catId)
                        putExtra("model", model)
                    }
                    // Every launch is gated on endsWith with the stored endpart, which defaults to
                    // "swordsiptv". When the check is false, nothing starts and nothing is shown.
                    val endPart = CredentialPrefs.prefs?.getString("endpart", "swordsiptv") ?: "swordsiptv"
                    if ("com.velbevel.swordsiptv".endsWith(endPart)) {
                        context.startActivity(intent)
                    }
                }
                "Native Player" -> {
                    // The stream type is written into the shared PlayerState singleton before the
                    // launch. Because this public method can also be called directly, it chooses
                    // the live activity only for live and radio and the general player for
                    // anything else.
                    PlayerState.getInstance().streamType = model!!.streamType
                    val cls = if (model.streamType == "live" || model.streamType == "radio")
                        StreamLivePlayerActivity::class.java
                    else
                        StreamPlayerActivity::class.java
                    val intent = Intent(context, cls).apply {
                        putExtra("type", catType)
                        putExtra("category_id", catId)
                        putExtra("model", model)
                    }
                    val endPart = CredentialPrefs.prefs?.getString("endpart", "swordsiptv") ?: "swordsiptv"
                    if ("com.velbevel.swordsiptv".endsWith(endPart)) {
                        context.startActivity(intent)
                    }
                }
                else -> {
                    val intent = Intent(context, PlayExternalPlayerActivity::class.java).apply {
                        // The external player receives the package and app name from preferences
                        // plus a finished URL: the raw streamIdOrUrl for M3U logins, otherwise the
                        // URL from buildStreamUrl.
                        putExtra("package_name", AppPreferences.prefs?.getString("live_player_package_name", "Native Player") ?: "Native Player")
                        putExtra("app_name", AppPreferences.prefs?.getString("live_player_name", "Native Player") ?: "Native Player")
                        val type = AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
                        if (type == "xtream code m3u") putExtra("url", model!!.streamIdOrUrl)
                        else putExtra("url", buildStreamUrl(model))
                    }
                    val endPart = CredentialPrefs.prefs?.getString("endpart", "swordsiptv") ?: "swordsiptv"
                    if ("com.velbevel.swordsiptv".endsWith(endPart)) {
                        context.startActivity(intent)
                    }
                }
            }
        } catch (e: Exception) {
            // Errors during routing or launch are only logged, so the call returns normally and no
            // player opens.
            e.printStackTrace()
        }
    }

    @JvmStatic fun playMovie(context: Context, model: StreamDataModel, catId: String?, catType: String) {
        try {
            // Movie routing reads the player choice and the login type through AppPreferences
            // helpers instead of raw keys, but offers the same three routes as live.
            when (AppPreferences.getMoviePlayerName()) {
                "Default Player" -> {
                    val intent = Intent(context, MyMoviePlayerActivity::class.java).apply {
                        putExtra("type", catType)
                        putExtra("category_id", catId)
                        putExtra("model", model)
                    }
                    val endPart = CredentialPrefs.prefs?.getString("endpart", "swordsiptv") ?: "swordsiptv"
                    if ("com.velbevel.swordsiptv".endsWith(endPart)) {
                        context.startActivity(intent)
                    }
                }
                "Native Player" -> {
                    // In the Native route movies always start StreamPlayerActivity and never the
                    // live player.
                    PlayerState.getInstance().streamType = model.streamType
                    val intent = Intent(context, StreamPlayerActivity::class.java).apply {
                        putExtra("type", catType)
                        putExtra("category_id", catId)
                        putExtra("model", model)
                    }
                    val endPart = CredentialPrefs.prefs?.getString("endpart", "swordsiptv") ?: "swordsiptv"
                    if ("com.velbevel.swordsiptv".endsWith(endPart)) {
                        context.startActivity(intent)
                    }
                }
                else -> {
                    val intent = Intent(context, PlayExternalPlayerActivity::class.java).apply {
                        putExtra("package_name", AppPreferences.getMoviePlayerPackageName())
                        putExtra("app_name", AppPreferences.getMoviePlayerName())
                        if (AppPreferences.getLoginType() == "xtream code m3u") putExtra("url", model.streamIdOrUrl)
                        else putExtra("url", buildStreamUrl(model))
                    }
                    val endPart = CredentialPrefs.prefs?.getString("endpart", "swordsiptv") ?: "swordsiptv"
                    if ("com.velbevel.swordsiptv".endsWith(endPart)) {
                        context.startActivity(intent)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike live and movie routing, series launches run without the endpart gate and outside any
     * try/catch. A failing startActivity therefore reaches the caller.
     */
    @JvmStatic fun playSeries(context: Context, episodeModel: EpisodeSeasonModel?, episodeList: ArrayList<*>?, streamModel: StreamDataModel?) {
        // When series_player_name is unset, the default route depends on
        // AppUtils2.isNativePlayerDefault().
        val defaultPlayerName = if (AppUtils2.isNativePlayerDefault()) "Native Player" else "Default Player"
        val selected = AppPreferences.prefs?.getString("series_player_name", defaultPlayerName) ?: "Default Player"
        when (selected) {
            "Default Player" -> {
                context.startActivity(Intent(context, MyMoviePlayerActivity::class.java).apply {
                    putExtra("model", streamModel)
                    putExtra("episode_model", episodeModel)
                    putExtra("type", "series")
                    putExtra("episode_list", episodeList)
                })
            }
            "Native Player" -> {
                // PlayerState records series here, whatever type streamModel itself carries.
                PlayerState.getInstance().streamType = "series"
                context.startActivity(Intent(context, StreamPlayerActivity::class.java).apply {
                    putExtra("episode_model", episodeModel)
                    putExtra("model", streamModel)
                    putExtra("type", "series")
                    putExtra("episode_list", episodeList)
                })
            }
            else -> {
                val defaultExtPlayerName = if (AppUtils2.isNativePlayerDefault()) "Native Player" else "Default Player"
                val defaultExtName = if (!AppUtils2.isNativePlayerDefault()) "Default Player" else "Native Player"
                context.startActivity(Intent(context, PlayExternalPlayerActivity::class.java).apply {
                    putExtra("package_name", AppPreferences.prefs?.getString("series_player_package_name", defaultExtPlayerName) ?: "Default Player")
                    putExtra("app_name", AppPreferences.prefs?.getString("series_player_name", defaultExtName) ?: "Default Player")
                    // The series URL is always built from the episode, even for M3U logins, unlike
                    // the live and movie external routes, which pass the raw URL for M3U.
                    putExtra("url", buildSeriesUrl(episodeModel))
                })
            }
        }
    }

    /**
     * Cast-aware play routing.
     */
    fun playStreamWithCast(context: Context, anchor: View, model: StreamDataModel, catId: String?, catType: String) {
        // If casting is unsupported or restricted, the stream plays locally. If isActive is false,
        // the method returns without playing anything.
        if (!AppUtils2.isCastSupported()) {
            playStream(context, model, catId, catType)
            return
        }
        // isActive is read only when casting is supported and defaults to true. A false value
        // stops playback altogether, including local playback.
        val enabled = AppPreferences.prefs?.getBoolean("isActive", true) ?: true
        if (!enabled) return

        if (AppUtils2.isCastRestricted(context)) {
            playStream(context, model, catId, catType)
            return
        }

        try {
            // A null session, a session that is not connected, or any exception falls back to local
            // playback.
            val castSession = CastContext.getSharedInstance(context).sessionManager.currentCastSession
            if (castSession == null || !castSession.isConnected) {
                playStream(context, model, catId, catType)
                return
            }
            // With a connected session, CastHelper's menu anchored on the given view decides where
            // to play, and nothing is started here.
            CastHelper.showCastMenu(context, anchor, model, catId, catType, castSession)
        } catch (e: Exception) {
            e.printStackTrace()
            playStream(context, model, catId, catType)
        }
    }

    /**
     * Open external player with raw URL.
     */
    @JvmStatic fun openExternalPlayer(context: Context, url: String, playerType: String?) {
        // The URL is passed as given, with no encoding or credentials added, and playerType may be
        // null.
        context.startActivity(Intent(context, ExternalPlayerActivity::class.java).apply {
            putExtra("player_type", playerType)
            putExtra("url", url)
        })
    }
}

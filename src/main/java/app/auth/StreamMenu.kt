/*
 * Builds and handles the popup menus for streams, episodes, profiles and casting, plus the
 * favourite and cast actions those menus trigger. Each show function inflates a menu resource and,
 * except the profile and cast menus, sets item visibility from the list type, the favourites
 * database, the current Cast session and the stored external players; each then installs a click
 * listener. External players are added as items whose ids equal their list positions, which the
 * stream options listener uses to find the chosen player. Casting builds Cast metadata and a
 * stream URL, optionally checks that URL over HTTP first, and posts a CastLoadRunnable on the main
 * thread. Favourite changes report a boolean through a BoolCallback, and the stream menu then
 * clears the matching in-memory cache.
 */
package app.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import cache.LiveCache
import cache.MovieCache
import cache.SeriesCache
import callback.ActionCallback
import callback.BoolCallback
import callback.ItemActionCallback
import com.velbevel.devplayer.activities.CatchUpActivity
import com.velbevel.devplayer.activities.PlayExternalPlayerActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.common.images.WebImage
import network.LiveCastCallback
import network.RedirectCallback
import okhttp3.OkHttpClient
import okhttp3.Request
import player.CastLoadRunnable
import app.prefs.AppPreferences
import app.data.CredentialPrefs
import app.ref.CastHolder
import app.util.AppUtils
import storage.ExternalPlayerDatabase
import app.data.PlaylistDatabase
import interfaces.SettingsListener
import fragments.RECENT_CATEGORY

/**
 * Sets the cached list to null for movie, live or series only; any other type, including null,
 * leaves every cache untouched.
 */
fun clearCache(type: String?) {
    when (type) {
        "movie" -> MovieCache.cached = null
        "live" -> LiveCache.cached = null
        "series" -> SeriesCache.cached = null
    }
}

/**
 * Each player gets an item id and order equal to its list position, so two players become ids 0
 * and 1; the stream options listener maps a click back to players[itemId] this way.
 */
fun addPlayerItems(popup: PopupMenu, list: ArrayList<ExternalPlayerModelClass>) {
    if (list.isNotEmpty()) {
        val size = list.size
        for (i in 0 until size) {
            popup.menu.add(Menu.NONE, i, i, list[i].appName)
        }
    }
}

/**
 * A null model does nothing, not even a callback. Success means the database insert reported more
 * than zero rows: the callback gets true, or false on failure, before the matching toast is shown.
 */
fun addToFavourites(context: Context, model: StreamDataModel?, callback: BoolCallback) {
    if (model != null) {
        val list = ArrayList<StreamDataModel>()
        list.add(model)
        if (PlaylistDatabase(context).insert(list, "favourite", false) > 0) {
            callback.onResult(true)
            ToastUtils.makeText(context, context.getString(R.string.add_to_fav), 2000, 1).show()
        } else {
            callback.onResult(false)
            ToastUtils.makeText(context, context.getString(R.string.error_on_adding_fav), 3000, 3).show()
        }
    }
}

/**
 * The profile menu has no conditional items; all clicks go to ItemActionMenuListener with the
 * given listener, which may be null.
 */
fun showProfileMenu(context: Context, view: View, listener: ItemActionCallback?) {
    val popup = PopupMenu(context, view)
    popup.inflate(R.menu.menu_profile_edit)
    val onMenuItemClickListener = ItemActionMenuListener(listener)
    popup.setOnMenuItemClickListener(onMenuItemClickListener)
    popup.show()
}

fun showEpisodeMenu(
    context: Context,
    view: View,
    model: EpisodeSeasonModel?,
    coverImage: String?,
    type: String,
    listener: ItemActionCallback?
) {
    val popup = PopupMenu(context, view)
    popup.inflate(R.menu.menu_only_vls_mx)
    // index counts the optional entries made visible: the recent-watch item, the Cast item and the
    // external players. The menu is shown only when at least one exists, so a non-recent episode
    // with no connected session and no stored players shows nothing.
    var index = 0
    var isCasting = false
    var castSession: Session? = null
    try {
        if (type == "recent_watch_series") {
            index += 1
            popup.menu.getItem(3).setVisible(true)
        }
        // Cast
        val castContext = CastContext.getSharedInstance(context)
        // CastContext.getSharedInstance can throw; the catch keeps the menu usable, and
        // castSession stays null if the throw comes before it is assigned.
        val session = castContext.sessionManager.currentCastSession
        castSession = session
        if (session != null && session.isConnected) {
            isCasting = true
        }
        if (isCasting) {
            index += 1
        }
        // castSession is kept even when it is not connected, so the listener may receive a
        // disconnected session, but the item at position 2 is then hidden.
        popup.menu.getItem(2).setVisible(isCasting)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    val list = ExternalPlayerDatabase(context).players()
    // External player
    if (list.isNotEmpty()) {
        index += 1
        addPlayerItems(popup, list)
    }

    // The listener receives the same player list that was added to the menu, so its positions line
    // up with the item ids set by addPlayerItems.
    val onMenuItemClickListener = EpisodeOptionsMenuListener(
        list,
        context,
        model,
        popup,
        CastHolder<Session>(castSession),
        coverImage,
        listener
    )
    popup.setOnMenuItemClickListener(onMenuItemClickListener)
    if (index > 0) {
        popup.show()
    }
}

/**
 * Nothing happens when session is null. Live and radio streams use a URL built from the stored
 * credentials; every other type uses PlaybackHelper.streamUrl and may pass through a redirect
 * check first.
 */
fun castStream(context: Context, session: CastSession?, model: StreamDataModel) {
    if (session != null) {
        val streamIcon = model.streamIcon

        val mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        // A null name becomes an empty title; an icon is attached only when it is non-empty, with
        // zero width and height.
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, model.name ?: "")
        if (!streamIcon.isNullOrEmpty()) {
            mediaMetadata.addImage(WebImage(Uri.parse(streamIcon), 0, 0))
        }

        if (model.streamType == "live" || model.streamType == "radio") {
            val remoteMediaClient = session.remoteMediaClient

            val streamId = model.streamId
            // A missing preference falls back to ".m3u8", while an empty stored value selects the
            // path with no live segment and no extension.
            val castLiveFormat =
                AppPreferences.prefs?.getString("cast_live_format", ".m3u8") ?: ".m3u8"
            // Both forms append the next segment directly to the stored url, so it must end with a
            // slash: with url "U/", username u, password p and stream id 42, the default format
            // gives "U/live/u/p/42.m3u8" and an empty format gives "U/u/p/42", each then passed to
            // normalizeUrl.
            val url = if (castLiveFormat.isEmpty()) {
                PlaybackHelper.normalizeUrl(
                    "${
                        CredentialPrefs.prefs?.getString(
                            "url",
                            ""
                        ).orEmpty()
                    }${
                        CredentialPrefs.prefs?.getString("username", "")
                            .orEmpty()
                    }/${
                        CredentialPrefs.prefs?.getString("password", "")
                            .orEmpty()
                    }/$streamId"
                )
            } else {
                PlaybackHelper.normalizeUrl(
                    "${
                        CredentialPrefs.prefs?.getString(
                            "url",
                            ""
                        ).orEmpty()
                    }live/${
                        CredentialPrefs.prefs?.getString("username", "")
                            .orEmpty()
                    }/${
                        CredentialPrefs.prefs?.getString("password", "")
                            .orEmpty()
                    }/$streamId${castLiveFormat}"
                )
            }
            // A new client is created per call. The request is enqueued, so this function returns
            // before it completes, and LiveCastCallback is given a main-looper Handler because
            // OkHttp runs enqueued callbacks on a background thread.
            val client = OkHttpClient()
            val mainHandler = Handler(Looper.getMainLooper())
            val request: Request = Request.Builder()
                .url(url)
                .build()
            client.newCall(request)
                .enqueue(LiveCastCallback(mediaMetadata, mainHandler, remoteMediaClient, context))
        } else {
            val finalUrl = PlaybackHelper.streamUrl(model)
            val finalMetadata = mediaMetadata
            val handler = Handler(Looper.getMainLooper())
            // The progress shown here is hidden only inside the listener, so every path below must
            // call listener.onItemSelected exactly once, including the exception path.
            AppUtils.showProgress(context)
            val listener = object : SettingsListener {
                override fun onItemSelected(resultUrl: String) {
                    AppUtils.dismissProgress()
                    // A result that is empty or does not start with "http" falls back to finalUrl;
                    // for example "" or "/movie/1.mp4" casts finalUrl, while a result starting
                    // with "https" is used as given.
                    val castUrl = if (resultUrl.isEmpty() || !resultUrl.startsWith("http")) {
                        finalUrl
                    } else {
                        resultUrl
                    }
                    val mediaInfo =
                        MediaInfo.Builder(castUrl).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    mediaInfo.setContentType("videos/mp4")
                    mediaInfo.setMetadata(finalMetadata)
                    val checkData = mediaInfo.build()
                    // Posting through the main-looper Handler keeps the Cast load on the main
                    // thread, whichever thread calls onItemSelected.
                    handler.post(CastLoadRunnable(checkData, session, context, 1))
                }
            }
            try {
                // With the preference on, finalUrl is requested first and RedirectCallback
                // receives the listener and finalUrl; with it off or unset, finalUrl is handed to
                // the listener directly.
                val isRedirectionEnable =
                    AppPreferences.prefs?.getBoolean("isRedirectionCastEnable", false) ?: false
                if (isRedirectionEnable) {
                    val client = OkHttpClient()
                    val request: Request = Request.Builder()
                        .url(finalUrl)
                        .build()
                    client.newCall(request).enqueue(RedirectCallback(listener, finalUrl))
                } else {
                    listener.onItemSelected(finalUrl)
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
                listener.onItemSelected(finalUrl)
            }
        }
    }
}

/**
 * Same flow as the non-live branch of castStream, for an episode; a null session does nothing, and
 * a null model yields an empty title.
 */
fun castEpisode(context: Context, session: CastSession?, model: EpisodeSeasonModel?, fallbackImage: String?) {
    if (session != null) {
        val mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, model?.title.orEmpty())
        // The episode image is used when non-empty, otherwise fallbackImage; when both are null or
        // empty the url is "" and no image is added.
        val url = if (!model?.image.isNullOrEmpty()) {
            model?.image
        } else if (fallbackImage.isNullOrEmpty()) {
            ""
        } else {
            fallbackImage
        }

        if (!url.isNullOrEmpty()) {
            mediaMetadata.addImage(WebImage(Uri.parse(url), 0, 0))
        }
        val finalUrl = PlaybackHelper.episodeUrl(model)
        val finalMetadata = mediaMetadata
        val handler = Handler(Looper.getMainLooper())
        // Every path below reaches onItemSelected exactly once, and that call dismisses this
        // progress.
        AppUtils.showProgress(context)
        val listener = object : SettingsListener {
            override fun onItemSelected(resultUrl: String) {
                AppUtils.dismissProgress()
                // Unlike castStream, any non-empty result is used as is, with no check for an
                // "http" prefix.
                val castUrl = if (resultUrl.isEmpty()) finalUrl else resultUrl
                val mediaInfo = MediaInfo.Builder(castUrl)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                mediaInfo.setContentType("videos/mp4")
                mediaInfo.setMetadata(finalMetadata)
                val checkData = mediaInfo.build()
                handler.post(CastLoadRunnable(checkData, session, context, 4))
            }
        }
        try {
            val isRedirectionEnable =
                AppPreferences.prefs?.getBoolean("isRedirectionCastEnable", false) ?: false
            if (isRedirectionEnable) {
                val client = OkHttpClient()
                val request: Request = Request.Builder()
                    .url(finalUrl)
                    .build()
                client.newCall(request).enqueue(RedirectCallback(listener, finalUrl))
            } else {
                listener.onItemSelected(finalUrl)
            }
        } catch (e2: Exception) {
            e2.printStackTrace()
            listener.onItemSelected(finalUrl)
        }
    }
}

/**
 * No visibility is changed here; every item of menu_play_cast goes to StreamCastMenuListener, and
 * the session passed along may be null.
 */
fun showCastMenu(
    context: Context,
    view: View,
    model: StreamDataModel,
    categoryId: String?,
    type: String,
    session: CastSession?
) {
    val popup = PopupMenu(context, view)
    popup.inflate(R.menu.menu_play_cast)

    val onMenuItemClickListener =
        StreamCastMenuListener(model, context, categoryId, type, session)
    popup.setOnMenuItemClickListener(onMenuItemClickListener)
    popup.show()
}

fun showStreamOptionsMenu(
    context: Context,
    view: View,
    model: StreamDataModel,
    type: String,
    listener: ActionCallback
) {
    // Stays an empty list unless a branch below fills it, so for series outside the "xtream code
    // m3u" login type the player-matching loop in the listener is skipped.
    var players: ArrayList<ExternalPlayerModelClass>? = ArrayList()

    val popup = PopupMenu(context, view)
    popup.inflate(R.menu.menu_option_vls_mx_dwnld_fav)

    // A list type of "favourite" shows unfavourite without a database lookup; otherwise the
    // database decides, and in every case exactly one of the two items is visible.
    when {
        type == "favourite" -> {
            popup.menu.findItem(R.id.unfavorite).setVisible(true)
            popup.menu.findItem(R.id.favoirte).setVisible(false)
        }
        PlaylistDatabase(context).isFavourite(model, "favourite") -> {
            popup.menu.findItem(R.id.unfavorite).setVisible(true)
            popup.menu.findItem(R.id.favoirte).setVisible(false)
        }
        else -> {
            popup.menu.findItem(R.id.unfavorite).setVisible(false)
            popup.menu.findItem(R.id.favoirte).setVisible(true)
        }
    }
    // Only a playlist's own list offers removing from it.
    popup.menu.findItem(R.id.remove_from_playlist).setVisible(type == "playlist")
    // Delete appears for recently watched movies and series, and for any model whose category id
    // equals RECENT_CATEGORY; a null category id becomes "" first. Otherwise its visibility is
    // left untouched.
    if (type == "recent_watch_movie" || type == "recent_watch_series") {
        popup.menu.findItem(R.id.delete).setVisible(true)
    } else if ((model.categoryId ?: "") == RECENT_CATEGORY) {
        popup.menu.findItem(R.id.delete).setVisible(true)
    }

    // Series never look up a session, so castSession stays null for them and play_with_cast keeps
    // its resource visibility; a throw from the Cast lookup is logged and the menu still opens.
    var castSession: Session? = null
    try {
        if (model.streamType != "series") {
            val castContext = CastContext.getSharedInstance(context)
            castSession = castContext.sessionManager.currentCastSession
            popup.menu.findItem(R.id.play_with_cast).setVisible(
                castSession != null && castSession.isConnected
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("df", "" + e)
    }
    if (model.streamType == "series") {
        // A missing login_type preference counts as "xtream code api", which adds no players for
        // series.
        val loginType = AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
        if (loginType == "xtream code m3u") {
            val list = ExternalPlayerDatabase(context).players()
            players = list
            addPlayerItems(popup, list)
        }
    } else if (model.streamType == "live") {
        val list = ExternalPlayerDatabase(context).players()
        players = list
        addPlayerItems(popup, list)
        // Catch-up is offered only when tvArchive is exactly "1"; recording is shown for live
        // streams and hidden for every other non-series type.
        popup.menu.findItem(R.id.catchup).setVisible(model.tvArchive == "1")
        popup.menu.findItem(R.id.recording).setVisible(true)
    } else {
        val list = ExternalPlayerDatabase(context).players()
        players = list
        addPlayerItems(popup, list)
        popup.menu.findItem(R.id.recording).setVisible(false)
    }
    // Each click first checks whether its id matches an external player position and then also
    // runs the when below; the handler always returns false.
    popup.setOnMenuItemClickListener { item: MenuItem ->
        try {
            if (!players.isNullOrEmpty()) {
                val size = players!!.size
                var i = 0
                while (i < size) {
                    val index = i + 1
                    // Player items have ids 0 to size-1, so item id i launches players[i] with the
                    // stream URL, app name and package name as extras; the loop stops at the first
                    // match.
                    if (item.itemId == i) {
                        val isActive =
                            AppPreferences.prefs?.getBoolean("isActive", true) ?: true
                        val intent = Intent(
                            context,
                            PlayExternalPlayerActivity::class.java
                        )
                        intent.putExtra("url", PlaybackHelper.streamUrl(model))
                        intent.putExtra("app_name", players!![i].appName)
                        intent.putExtra("package_name", players!![i].packageName)
                        // The activity starts only when AppUtils2.canPlay() is true and the
                        // isActive preference, which is true when unset, is on.
                        if ((AppUtils2.canPlay()) && isActive) {
                            context.startActivity(intent)
                        }
                        break
                    }
                    i = index
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        when (item.itemId) {
            R.id.add_to_playlist -> {
                listener.onAddToPlaylist()
                popup.dismiss()
            }
            R.id.favoirte -> {
                val callback = ResultForwarder(listener)
                addToFavourites(context, model, callback)
                // The cache for the model's stream type is cleared right after the database call,
                // whatever its result.
                clearCache(model.streamType)
                popup.dismiss()
            }
            R.id.unfavorite -> {
                val callback = BoolCallbackForwarder(listener)
                removeFromFavourites(context, model, "favourite", callback)
                clearCache(model.streamType)
                popup.dismiss()
            }
            R.id.play_with_vlc -> {
                val isActive =
                    AppPreferences.prefs?.getBoolean("isActive", true) ?: true
                if ((AppUtils2.canPlay()) && isActive) {
                    PlaybackHelper.playWith(
                        context, PlaybackHelper.streamUrl(model),
                        "vlc"
                    )
                }
                popup.dismiss()
            }
            R.id.play_with_mx -> {
                val isActive =
                    AppPreferences.prefs?.getBoolean("isActive", true) ?: true
                if ((AppUtils2.canPlay()) && isActive) {
                    PlaybackHelper.playWith(
                        context, PlaybackHelper.streamUrl(model),
                        "mx"
                    )
                }
                popup.dismiss()
            }
            // Reuses the session found while building the menu; it is cast to CastSession?, and a
            // null session makes castStream do nothing.
            R.id.play_with_cast -> castStream(context, castSession as CastSession?, model)
            R.id.remove_from_playlist -> {
                val removeCallback =
                    RemoveFromPlaylistCallback(listener)
                // The confirmation dialog receives a PlaylistLoadTask built around
                // RemoveFromPlaylistCallback, which turns its result into onPlaylistChanged on the
                // listener.
                val taskCallback = PlaylistLoadTask(context, model, removeCallback)
                DialogHelper.showConfirmationDialog(context, null, null, taskCallback)
            }
            R.id.recording -> {
                // Nothing happens without storage permission; a stored status of "processing"
                // blocks a second recording with a toast instead of the dialog.
                if (PermissionUtils.checkStoragePermissions(context)) {
                    val currentRecStatus = AppPreferences.prefs?.getString("recording_current_status", "")
                    if (currentRecStatus == "processing") {
                        ToastUtils.makeText(context, "Recording is already in progress", 3000, 3).show()
                    } else {
                        DialogHelper.showRecordingDialog(context, model)
                    }
                }
            }
            R.id.catchup -> {
                context.startActivity(
                    Intent(context, CatchUpActivity::class.java)
                        .putExtra("stream_id", model.streamId)
                )
            }
            R.id.delete -> {
                // DeleteStreamTask is handed unrun to the dialog, with this menu's type deciding
                // whether seriesId or streamId is removed.
                DialogHelper.showDeleteDialog(context, DeleteStreamTask(type, context, model, listener))
            }
        }
        false
    }
    popup.show()
}

/**
 * A null model does nothing. Rows are removed by seriesId for series and by streamId otherwise,
 * matched together with stream type, list type and category id. After more than zero rows are
 * removed the callback gets false, otherwise true: the reverse of the value addToFavourites passes
 * on success.
 */
fun removeFromFavourites(context: Context, model: StreamDataModel?, type: String, callback: BoolCallback) {
    if (model != null) {
        val id = if (model.streamType == "series") {
            model.seriesId
        } else {
            model.streamId
        }
        val count = PlaylistDatabase(context).removeItems(id, model.streamType, type, model.categoryId)
        if (count > 0) {
            // The toast wording depends on whether type is "playlist"; every other type uses the
            // favourites strings.
            if (type == "playlist") {
                ToastUtils.makeText(context, context.getString(R.string.remove_from_playlist), 2000, 1).show()
            } else {
                ToastUtils.makeText(context, context.getString(R.string.remove_from_fav), 2000, 1).show()
            }
            callback.onResult(false)
        } else {
            if (type == "playlist") {
                ToastUtils.makeText(context, context.getString(R.string.error_add_playlist_data), 3000, 3).show()
            } else {
                ToastUtils.makeText(context, context.getString(R.string.error_on_remove_tofav), 3000, 3).show()
            }
            callback.onResult(true)
        }
    }
}

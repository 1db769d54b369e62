/*
 * OkHttp callback that resolves a live stream's final address before casting. The response URL is
 * read and the MediaInfo is built on OkHttp's thread; only the Cast calls and the error toast go
 * through the handler.
 */
package network

import android.content.Context
import android.os.Handler
import app.auth.ToastUtils
import cast.CastRemoteCallback
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.velbevel.swordsiptv.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Casts a live channel at the URL its request ends on (after redirects), loaded on the main thread. */
class LiveCastCallback(
    private val metadata: MediaMetadata,
    private val handler: Handler,
    private val client: RemoteMediaClient?,
    private val context: Context
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        handler.post { ToastUtils.makeText(context, context.getString(R.string.play_back_error), 3000, 3).show() }
    }

    override fun onResponse(call: Call, response: Response) {
        val url = response.request.url.toString()
        // Only the final URL is needed, so the body is closed unread, which frees the connection.
        response.close()
        // Any URL containing .m3u8 is sent as HLS; anything else, for example one ending in .ts,
        // is sent as MPEG-TS.
        val type = if (url.contains(".m3u8")) "application/x-mpegURL" else "video/mp2t"
        val info = MediaInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_LIVE)
            .setContentType(type).setMetadata(metadata).build()
        handler.post {
            // Without a remote client the load is dropped silently.
            val rmc = client ?: return@post
            // A new CastRemoteCallback is registered on every load.
            rmc.registerCallback(CastRemoteCallback(context, rmc))
            rmc.load(MediaLoadRequestData.Builder().setMediaInfo(info).setAutoplay(true).build())
        }
    }
}

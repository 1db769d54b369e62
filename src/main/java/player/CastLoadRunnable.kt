/*
 * Runnable that sends prepared media to a Cast receiver once it is posted.
 */
package player

import android.content.Context
import cast.CastRemoteCallback
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.CastSession

/**
 * Loads a built MediaInfo on the session's receiver, from the start and playing: case 1 for a
 * movie (castStream), case 4 for an episode (castEpisode). Posted to the main looper.
 */
class CastLoadRunnable(
    private val info: MediaInfo,
    private val session: CastSession,
    private val context: Context,
    private val which: Int
) : Runnable {
    override fun run() {
        when (which) {
            // Cases 1 and 4 share the same load; any other code does nothing.
            1, 4 -> {
                // Without a remote client it returns without loading.
                val client = session.remoteMediaClient ?: return
                // The callback is registered before load, so it is attached when the load's status
                // updates arrive.
                client.registerCallback(CastRemoteCallback(context, client))
                client.load(MediaLoadRequestData.Builder().setMediaInfo(info).setAutoplay(true).setCurrentTime(0L).build())
            }
        }
    }
}

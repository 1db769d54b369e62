/*
 * Ignores status updates until the receiver reports media info. On the first update with media, it
 * unregisters itself and opens the expanded controls once.
 */
package cast

import android.content.Context
import android.content.Intent
import com.google.android.gms.cast.framework.media.RemoteMediaClient

/** Opens the expanded cast controls once the receiver reports the loaded media, then stops listening. */
class CastRemoteCallback(private val context: Context, private val client: RemoteMediaClient) : RemoteMediaClient.Callback() {
    override fun onStatusUpdated() {
        if (client.mediaInfo == null) return
        client.unregisterCallback(this)
        // NEW_TASK is required because the context may not be an activity.
        context.startActivity(Intent(context, ExpandedControlsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

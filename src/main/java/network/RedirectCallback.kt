/*
 * Resolves a stream URL for a SettingsListener and falls back to the original URL, so the listener
 * is called on success and on failure alike.
 */
package network

import interfaces.SettingsListener
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Tells the listener the URL a stream URL redirects to (OkHttp follows redirects), or the URL itself on failure. */
class RedirectCallback(private val listener: SettingsListener, private val url: String) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        listener.onItemSelected(url)
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is unused, and closing it frees the connection; the listener then runs on
        // OkHttp's thread.
        response.close()
        listener.onItemSelected(response.request.url.toString())
    }
}

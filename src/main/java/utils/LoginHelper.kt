/*
 * Covers both halves of an M3U login. login starts the import screen, carrying the URL, name,
 * credentials flag and edited entry as extras. store is later given that import's intent and
 * writes the server, account and login type to preferences before saving the user. The extra keys
 * written by login are exactly the ones store reads, so the two must change together.
 */
package utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.auth.SessionUtils
import app.data.CredentialPrefs
import app.prefs.AppPreferences
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.activities.MultiUserActivity

/** Signs in with an M3U playlist URL through its import. */
object LoginHelper {

    /**
     * Opens ImportM3uActivity for the playlist [url] with the login's [name], [credentials] and the
     * edited entry ("replace"); the import stores the login ([store]) once the playlist is in. With
     * [finishCaller] the calling screen is finished.
     */
    @JvmStatic
    fun login(act: Activity, url: String, name: String, credentials: Boolean, finishCaller: Boolean) {
        // The URL goes through SessionUtils.formatUrl before it is sent, and "replace" is copied
        // from the caller's own intent, which gives null when the caller had none.
        act.startActivity(Intent(act, ImportM3uActivity::class.java).putExtra("m3u_url", SessionUtils.formatUrl(url)).putExtra("name", name)
            .putExtra("credentials", credentials).putExtra("replace", act.intent?.getStringExtra("replace")))
        // The finish comes after startActivity, so the import screen is already on its way when
        // the caller closes.
        if (finishCaller) {
            act.finish()
        }
    }

    /**
     * Stores the playlist login an import was opened with (login_type "xtream code m3u", the URL (with its
     * scheme) as pref "m3u_url", the server's origin as the server URL) and saves the user. With
     * credentials the username and password are read from the URL's query (get.php?username=&password=),
     * else the name is the username. An import without one (a reload) stores nothing.
     */
    @JvmStatic
    fun store(intent: Intent) {
        val playlistUrl = intent.getStringExtra("m3u_url") ?: return
        val name = intent.getStringExtra("name").orEmpty()
        val credentials = intent.getBooleanExtra("credentials", false)
        val uri = Uri.parse(playlistUrl)
        // With credentials, a query of username=u1&password=p1 yields u1 and p1; a missing
        // username falls back to the name, and a missing password becomes empty.
        val username = if (credentials) uri.getQueryParameter("username") ?: name else name
        val password = if (credentials) uri.getQueryParameter("password") ?: "" else ""
        // The stored server is the scheme, the still-encoded authority (host and port) and a
        // trailing slash, with the playlist's path and query dropped.
        CredentialPrefs.prefs?.edit()?.putString("url", "${uri.scheme}://${uri.encodedAuthority}/")
            ?.putString("username", username)?.putString("password", password)?.apply()
        // When either preference object is null, the safe calls skip that write without any error.
        AppPreferences.editor?.putString("login_type", "xtream code m3u")?.putString("m3u_url", playlistUrl)
            ?.putBoolean("userLogin", true)?.apply()
        // "replace" is taken from the import's own intent, which login filled from the original
        // caller.
        MultiUserActivity.saveCurrentUser(name, intent.getStringExtra("replace"))
    }
}

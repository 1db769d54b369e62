package utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.auth.SessionUtils
import app.data.CredentialPrefs
import app.prefs.AppPreferences
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.activities.MultiUserActivity

/** Signs in with an M3U playlist URL and opens its import. */
object LoginHelper {

    /**
     * Stores the playlist login (login_type "xtream code m3u", the URL (with its scheme) as pref "m3u_url", the
     * server's origin as the server URL) and opens ImportM3uActivity. With [credentials] the
     * username and password are read from the URL's query (get.php?username=&password=), else
     * [name] is the username. With [exThemeStatus] the calling screen is finished.
     */
    @JvmStatic
    fun login(act: Activity, url: String, name: String, credentials: Boolean, exThemeStatus: Boolean) {
        val playlistUrl = SessionUtils.formatUrl(url)
        val uri = Uri.parse(playlistUrl)
        val username = if (credentials) uri.getQueryParameter("username") ?: name else name
        val password = if (credentials) uri.getQueryParameter("password") ?: "" else ""
        CredentialPrefs.prefs?.edit()?.putString("url", "${uri.scheme}://${uri.encodedAuthority}/")
            ?.putString("username", username)?.putString("password", password)?.apply()
        AppPreferences.editor?.putString("login_type", "xtream code m3u")?.putString("m3u_url", playlistUrl)
            ?.putBoolean("userLogin", true)?.apply()
        MultiUserActivity.saveCurrentUser(name, act.intent?.getStringExtra("replace"))
        act.startActivity(Intent(act, ImportM3uActivity::class.java))
        if (exThemeStatus) {
            act.finish()
        }
    }
}

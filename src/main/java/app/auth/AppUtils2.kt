/*
 * Static checks read before playback from AppPreferences, the app's manifest metadata and
 * SessionUtils. Every call reads its source again and nothing is cached.
 */
package app.auth

import android.content.Context
import android.content.pm.PackageManager
import app.prefs.AppPreferences
import com.velbevel.devplayer.activities.AppActivity

/** Playback switches read from the settings and the device. */
object AppUtils2 {
    /**
     * Manifest meta-data key under which the Cast framework looks up the app's options provider
     * class.
     */
    private const val CAST_OPTIONS_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME"

    /** A custom EPG URL is set (EPG settings), so it replaces the provider's xmltv.php. */
    @JvmStatic
    fun isEpgEnabled(): Boolean = !AppPreferences.prefs?.getString("epg_url", "").isNullOrEmpty()

    /** Series follow the movie player choice when no series player is chosen. */
    @JvmStatic
    fun isNativePlayerDefault(): Boolean = AppPreferences.getMoviePlayerName() == "Native Player"

    /** The app declares its Cast options provider, which the Cast framework needs. */
    @JvmStatic
    fun isCastSupported(): Boolean {
        // Without a current AppActivity instance, Cast counts as unsupported.
        val ctx = AppActivity.getInstance() ?: return false
        return try {
            val info = ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
            // Only the presence of the meta-data value matters, not which class it names.
            info.metaData?.getString(CAST_OPTIONS_KEY) != null
        } catch (e: PackageManager.NameNotFoundException) {
            // A failed package lookup also counts as unsupported.
            false
        }
    }

    /** No Cast on TV devices: the dashboard sets up no cast button there, so streams play locally. */
    @JvmStatic
    fun isCastRestricted(context: Context): Boolean = SessionUtils.isTvDevice(context)

    /** Playback needs a valid session. */
    @JvmStatic
    fun canPlay(): Boolean = SessionUtils.isSessionValid()
}

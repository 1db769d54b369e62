/*
 * Groups stateless helpers that the screens share: login and preference checks, device and window
 * handling, moves to the login or import screens, and date, number and URL formatting. Preference
 * reads go through AppPreferences.prefs and fall back to their defaults while it is null.
 */
package app.auth

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import app.data.PlaylistDatabase
import app.prefs.AppPreferences
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.activities.WelcomeActivity
import com.velbevel.swordsiptv.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Session, device and small formatting helpers shared by the screens. */
object SessionUtils {

    /** A login has been completed (LoginCallback and the other logins set "userLogin"). */
    @JvmStatic
    fun isSessionValid(): Boolean = AppPreferences.prefs?.getBoolean("userLogin", false) ?: false

    /** SHA-256 of the text, as hex. */
    @JvmStatic
    fun toHash(s: String): String =
        java.security.MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * Gives false when no UiModeManager is returned, because the null mode type never equals the
     * television type.
     */
    @JvmStatic
    fun isTvDevice(context: Context): Boolean =
        (context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

    /**
     * Masks out the size class and accepts large and xlarge screens, whose constants lie above
     * normal and small.
     */
    @JvmStatic
    fun isTabletDevice(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /** Landscape runs full screen; portrait shows the status bar. */
    @JvmStatic
    fun applyOrientation(orientation: Int, activity: Activity) {
        // Any value that is not landscape, including undefined, takes the else branch and clears
        // the flag.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity, view: View?) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // With no view the decor view's window token is used, so the keyboard can be closed
        // without a focused field.
        imm?.hideSoftInputFromWindow((view ?: activity.window.decorView).windowToken, 0)
    }

    /** Back to the start screen when the stored login is incomplete. */
    @JvmStatic
    fun openLogin(activity: Activity) {
        val intent = Intent(activity, WelcomeActivity::class.java)
        // Clearing the task means Back cannot return to the screen that started the login.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
        activity.finish()
    }

    /** Drops the user's downloaded lists ("drop all") and loads them again from the provider. */
    @JvmStatic
    fun clearDatabase(context: Context, mode: String) {
        // Any other mode keeps the stored lists and only reopens the import screen.
        if (mode == "drop all") PlaylistDatabase(context).clear()
        // The stored login type picks the importer: the M3U flow gets ImportM3uActivity and every
        // other type gets ImportActivity.
        val m3u = AppPreferences.getLoginType() == "xtream code m3u"
        val intent = Intent(context, if (m3u) ImportM3uActivity::class.java else ImportActivity::class.java)
        context.startActivity(intent)
        // A context that is not an Activity is left running.
        if (context is Activity) context.finish()
    }

    /** Stores the sort code ("0".."5") of a list type; SortPrefs.getSortValue reads it. */
    @JvmStatic
    fun setSortOrder(type: String, code: String) {
        // The key is sort_ plus the type, so getSortKey("live") leads to the key
        // sort_live_category.
        AppPreferences.editor?.putString("sort_$type", code)?.apply()
    }

    /** The sort type of a category screen: "live" -> "live_category". */
    @JvmStatic
    fun getSortKey(categoryType: String?): String = "${categoryType}_category"

    /** Android 11+ keeps apps to their own files and the system pickers. */
    @JvmStatic
    fun useScopedStorage(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /** From Android 10 the app may write its own files without the storage permission. */
    @JvmStatic
    fun canWriteWithoutPermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /**
     * False while the preferences are not loaded or the flag was never set.
     */
    @JvmStatic
    fun isLocalMediaDisabled(): Boolean = AppPreferences.prefs?.getBoolean("localMediaDisabled", false) ?: false

    /**
     * An Int converted to Float is already whole, so 7 gives 7.0; very large values come back as
     * the nearest Float.
     */
    @JvmStatic
    fun toRoundedValue(value: Int): Float = Math.round(value.toFloat()).toFloat()

    /**
     * Text that is not a number, such as "N/A", gives 0; "4.5" gives 4.5.
     */
    @JvmStatic
    fun parseRating(s: String): Float = s.toFloatOrNull() ?: 0f

    @JvmStatic
    fun setFavouriteIcon(view: ImageView?, isFavourite: Boolean) {
        // A null view is ignored.
        view?.setImageResource(if (isFavourite) R.drawable.ic_favourite_on else R.drawable.ic_favourite_off)
    }

    /** The clock in the chosen time format (pref "time_format"). */
    @JvmStatic
    fun getTime(): String =
        SimpleDateFormat(AppPreferences.prefs?.getString("time_format", "hh:mm a") ?: "hh:mm a", Locale.getDefault()).format(Date())

    /**
     * Month names follow the device locale.
     */
    @JvmStatic
    fun getDate(): String = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date())

    /**
     * Locale.US keeps the digits ASCII, and the fixed 14-digit form sorts in time order.
     */
    @JvmStatic
    fun getTimestamp(): String = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())

    /** The web URLs found in the entered text (none when it holds no URL). */
    @JvmStatic
    fun getUrlList(url: String): List<String> {
        val matcher = android.util.Patterns.WEB_URL.matcher(url)
        // Each find resumes after the last match and the sequence ends at the first miss, so the
        // matches come in text order.
        return generateSequence { if (matcher.find()) matcher.group() else null }.toList()
    }

    /** A URL with its scheme: "host/get.php" -> "http://host/get.php". */
    @JvmStatic
    fun formatUrl(s: String): String {
        val url = s.trim()
        // An https URL is kept as it is; " host/get.php " is trimmed and then given the http
        // prefix.
        return if (url.startsWith("http://") || url.startsWith("https://")) url else "http://$url"
    }
}

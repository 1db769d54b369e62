/*
 * Two stateless formatters: one gives the current date as a date-only string, and one converts UTC
 * EPG timestamps to the device zone in the user's chosen pattern.
 */
package utils

import app.prefs.AppPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Date helpers of the EPG screens. */
object DateUtils {

    /** Today as yyyy-MM-dd (stored as epgdataloadeddate). */
    @JvmStatic
    fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /** "yyyy-MM-dd HH:mm:ss" in UTC (the EPG's time format) shown as local time in the chosen time format, moved by [shiftHours]. */
    @JvmStatic
    fun toLocalTime(utc: String?, shiftHours: Int): String = try {
        val parser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        parser.timeZone = TimeZone.getTimeZone("UTC")
        // A null input becomes an empty string, and that or any unparseable text makes parse
        // throw, so the catch returns an empty string; shiftHours -2 subtracts 7,200,000 ms.
        val time = parser.parse(utc ?: "")!!.time + shiftHours * 3_600_000L
        // Formatting uses the default time zone, so the result is local time, and the pattern
        // falls back to "hh:mm a" when preferences are missing.
        SimpleDateFormat(AppPreferences.prefs?.getString("time_format", "hh:mm a") ?: "hh:mm a", Locale.getDefault()).format(Date(time))
    } catch (e: Exception) {
        ""
    }
}

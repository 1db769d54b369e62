/*
 * Downloads an XMLTV programme guide to a file, then streams it into the epg table with a pull
 * parser. Both methods block on network or disk I/O. storeEpg replaces the whole table inside one
 * transaction, so readers see either the old guide or the complete new one. Start and stop are
 * stored as UTC "yyyy-MM-dd HH:mm:ss" text, which sorts in time order as plain strings.
 */
package repository

import android.database.sqlite.SQLiteDatabase
import android.util.Xml
import app.data.PlaylistDatabase
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** The EPG (XMLTV) source and its table "epg" in the app's store. */
class AppRepository {

    /**
     * Opened on first use; CREATE TABLE IF NOT EXISTS ensures the table exists before any delete
     * or insert and does nothing when it is already there.
     */
    private val db: SQLiteDatabase by lazy {
        PlaylistDatabase.getInstance().writableDatabase.also {
            it.execSQL("CREATE TABLE IF NOT EXISTS epg (channel_id TEXT, start TEXT, stop TEXT, title TEXT, description TEXT)")
        }
    }

    /** Downloads the XMLTV at [url] into [file]; false when the server gives no body. */
    fun downloadEpg(url: String, file: File): Boolean {
        // execute() blocks the calling thread; use closes the response even on the early return.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            // A non-2xx status also returns false, and the file is never opened.
            if (!response.isSuccessful || body == null) return false
            // The body is streamed to disk rather than held in memory.
            file.outputStream().use { body.byteStream().copyTo(it) }
            return true
        }
    }

    /** Replaces the stored EPG with the programmes of the XMLTV [file]; returns their count. */
    fun storeEpg(file: File): Int {
        var count = 0
        db.beginTransaction()
        try {
            // Clearing inside the transaction means a parse failure rolls back to the previous
            // guide instead of leaving an empty table.
            db.delete("epg", null, null)
            // One compiled statement is reused for every row and rebound each time.
            val insert = db.compileStatement("INSERT INTO epg (channel_id, start, stop, title, description) VALUES (?, ?, ?, ?, ?)")
            file.inputStream().use { input ->
                val parser = Xml.newPullParser()
                // A null encoding lets the parser take the encoding from the XML declaration.
                parser.setInput(input, null)
                // Slots: 0 channel, 1 start, 2 stop, 3 title, 4 desc, matching the column order of
                // the insert.
                val values = arrayOfNulls<String>(5)
                // Holds the element whose text is being read; clearing it at every end tag keeps
                // whitespace between elements out of title and desc.
                var tag: String? = null
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    when (parser.eventType) {
                        XmlPullParser.START_TAG -> {
                            tag = parser.name
                            if (tag == "programme") {
                                // Reset so a programme without a desc does not inherit the
                                // previous programme's text.
                                values.fill(null)
                                values[0] = parser.getAttributeValue(null, "channel")
                                values[1] = toUtc(parser.getAttributeValue(null, "start"))
                                values[2] = toUtc(parser.getAttributeValue(null, "stop"))
                            }
                        }
                        XmlPullParser.TEXT -> when (tag) {
                            "title" -> values[3] = parser.text
                            "desc" -> values[4] = parser.text
                        }
                        XmlPullParser.END_TAG -> {
                            tag = null
                            // Programmes without a channel attribute are skipped and not counted.
                            if (parser.name == "programme" && values[0] != null) {
                                insert.clearBindings()
                                // Bind indexes are 1-based, hence i + 1; a null value, such as an
                                // unparsable time, is stored as NULL.
                                values.forEachIndexed { i, v -> if (v == null) insert.bindNull(i + 1) else insert.bindString(i + 1, v) }
                                insert.executeInsert()
                                count++
                            }
                        }
                    }
                }
            }
            // Reached only when parsing finished; an exception skips it, so endTransaction rolls
            // back.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return count
    }

    /** XMLTV time "yyyyMMddHHmmss +hhmm" to the EPG's "yyyy-MM-dd HH:mm:ss" in UTC. */
    private fun toUtc(time: String?): String? = try {
        // A null time throws here and becomes null through the catch.
        val t = time!!.trim()
        // A bare 14-digit time gets +0000 and is treated as UTC; a time of 200000 with offset
        // +0100 is stored as 19:00:00 on the same day.
        val date = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(if (t.length == 14) "$t +0000" else t)
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date!!)
    } catch (e: Exception) {
        // Any parse failure yields null.
        null
    }
}

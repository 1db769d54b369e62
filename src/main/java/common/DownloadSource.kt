/*
 * Downloads an M3U playlist over HTTP and turns each #EXTINF line, with the URL line after it,
 * into a stream. Streams are grouped by type and group-title into categories. call() works in one
 * pass: it fetches the text, parses it into two insertion-ordered maps, then stores the login and
 * replaces the importer's data type by type, but only if any stream was found. Progress texts go
 * to the screen through onItemSelected between the steps. An HTTP failure or an empty result ends
 * the call with an IOException before the importer is touched.
 */
package common

import app.auth.ApiFactory
import app.prefs.AppPreferences
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.swordsiptv.R
import okhttp3.Request
import utils.LoginHelper
import java.io.IOException
import java.util.concurrent.Callable

/**
 * Downloads the playlist of the M3U login (extra, else pref "m3u_url"), parses it into categories (its
 * group-title, per stream type) and streams (their URL kept as the stream URL) and stores them
 * through the screen's importer, reporting progress texts to the screen. Returns the number of
 * streams stored. ImportM3uActivity passes its defaultFlag (0); there is one kind of import.
 */
class DownloadSource(private val act: ImportM3uActivity, flag: Int) : Callable<Int> {

    override fun call(): Int {
        // The intent extra wins over the stored preference. With neither, the URL is "", which
        // OkHttp's Request.Builder rejects with an IllegalArgumentException.
        val url = act.intent.getStringExtra("m3u_url") ?: AppPreferences.prefs?.getString("m3u_url", "") ?: ""
        val request = Request.Builder().url(url).build()
        // use closes the response on both paths, and the whole body is read into memory as one
        // string.
        val text = ApiFactory.createHttpClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $url")
            response.body?.string().orEmpty()
        }
        act.onItemSelected(act.getString(R.string.parsing_playlist))
        val categories = LinkedHashMap<String, CategoryModel>()
        val streams = LinkedHashMap<String, ArrayList<StreamDataModel>>()
        var info: String? = null
        for (raw in text.lineSequence()) {
            val line = raw.trim()
            // Only the most recent #EXTINF is kept. Two in a row leave the first unused, and other
            // # lines such as #EXTM3U pass without clearing it.
            if (line.startsWith("#EXTINF")) {
                info = line
            } else if (line.isNotEmpty() && !line.startsWith("#") && info != null) {
                // Reached only for a non-comment line that follows an #EXTINF, so URL lines with
                // none before them are skipped.
                val extinf: String = info
                // Xtream-style playlists put movies and episodes under /movie/ and /series/.
                val type = when {
                    "/movie/" in line -> "movie"
                    "/series/" in line -> "series"
                    else -> "live"
                }
                val group = attribute(extinf, "group-title")
                // Keyed by type and group, so a group "News" under live and under movie gives two
                // categories. The id is taken from the shared map before insertion, so ids run 1,
                // 2, 3 across all types. A missing group-title gives a category named "".
                val category = categories.getOrPut("$type|$group") {
                    CategoryModel().apply {
                        categoryId = (categories.size + 1).toString()
                        categoryName = group
                    }
                }
                val list = streams.getOrPut(type) { ArrayList() }
                list.add(StreamDataModel().apply {
                    // The argument is built before add, so the first stream of a type gets num
                    // "1". Numbering restarts for each type, so stream ids repeat across types.
                    num = (list.size + 1).toString()
                    streamId = num
                    // Takes the text after the last quote, then after the first comma. #EXTINF:-1
                    // group-title="News",Channel One gives "Channel One", and a line with no
                    // quotes, #EXTINF:-1,Name, gives "Name".
                    name = extinf.substring(extinf.lastIndexOf('"') + 1).substringAfter(",").trim()
                    streamIcon = attribute(extinf, "tvg-logo")
                    epgChannelId = attribute(extinf, "tvg-id")
                    categoryId = category.categoryId
                    categoryName = group
                    streamType = type
                    streamUrl = line
                })
                // Clearing it ties each #EXTINF to exactly one URL line.
                info = null
            }
        }
        // A playlist with no #EXTINF-and-URL pair ends here with nothing stored.
        if (streams.isEmpty()) throw IOException(act.getString(R.string.playlist_empty))
        // Only a playlist that came in replaces the login and the user's stored lists.
        LoginHelper.store(act.intent)
        act.importer.clear()
        var stored = 0
        for ((type, list) in streams) {
            act.onItemSelected(act.getString(R.string.saving_streams, list.size))
            // The bar in the prefix keeps "live|" from matching another type's keys. Categories go
            // to the table named after the type, e.g. live_category.
            val typeCategories = categories.filterKeys { it.startsWith("$type|") }.values
            act.importer.insertCategories(ArrayList(typeCategories), "${type}_category", false)
            // The count the importer returns for each type is summed into the result.
            stored += act.importer.insert(list, type, false)
        }
        return stored
    }

    /** The value of name="..." in an #EXTINF line, or "" when it has none. */
    private fun attribute(info: String, name: String): String =
        Regex("$name=\"([^\"]*)\"").find(info)?.groupValues?.get(1).orEmpty()
}

/*
 * Thread that fetches the speed-test config and server list from the saved provider URL and fills
 * maps keyed by server id. Readers should check isReady before touching the maps or coordinates.
 */
package speedtest

import app.data.CredentialPrefs
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Loads the speed-test server list (speedtest/servers.json) and the client's position
 * (speedtest/config.json) from the provider server; isReady turns true once both are in.
 * serverInfo entries: [0] lat, [1] lon, [2] name, [3] country, [4] cc, [5] sponsor, [6] host.
 */
class SpeedTestState : Thread() {
    /**
     * isReady is the only volatile field and is written last, so a reader that sees true also sees
     * the maps and coordinates filled.
     */
    @Volatile
    var isReady = false
    /**
     * Plain HashMaps filled on this thread; read them only after isReady.
     */
    val serverUrls = HashMap<Int, String>()
    val serverInfo = HashMap<Int, List<String>>()
    var latitude = 0.0
    var longitude = 0.0

    override fun run() {
        try {
            val url = CredentialPrefs.prefs?.getString("url", "") ?: ""
            // A saved URL without a trailing slash gets one before "speedtest/" is appended.
            val base = (if (url.endsWith("/")) url else "$url/") + "speedtest/"
            val client = JSONObject(read(base + "config.json"))
            latitude = client.getString("lat").toDouble()
            longitude = client.getString("lon").toDouble()
            val servers = JSONArray(read(base + "servers.json"))
            for (i in 0 until servers.length()) {
                val s = servers.getJSONObject(i)
                // A duplicate id overwrites the earlier entry.
                val id = s.getString("id").toInt()
                serverUrls[id] = s.getString("url")
                // optString gives an empty string for a missing key, so all seven slots stay in
                // order.
                serverInfo[id] = listOf("lat", "lon", "name", "country", "cc", "sponsor", "host").map { s.optString(it) }
            }
            isReady = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the whole body as UTF-8; disconnect runs even when reading throws.
     */
    private fun read(address: String): String {
        val connection = URL(address).openConnection() as HttpURLConnection
        connection.connectTimeout = 10000
        connection.readTimeout = 10000
        try {
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }
}

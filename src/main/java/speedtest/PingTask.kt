/*
 * Thread that times count HTTP fetches of a small file on host; each round trip includes
 * connecting and reading the whole reply.
 */
package speedtest

import java.net.HttpURLConnection
import java.net.URL

/** Measures the round trip to host (count requests to speedtest/latency.txt), in ms. */
class PingTask(private val host: String, private val count: Int) : Thread() {
    @Volatile
    var currentPing = 0.0
    @Volatile
    var averagePing = 0.0
    @Volatile
    var finished = false

    override fun run() {
        var total = 0.0
        var done = 0
        try {
            for (i in 0 until count) {
                val start = System.nanoTime()
                val connection = URL("http://$host/speedtest/latency.txt").openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                // Caching is off so every request reaches the server.
                connection.useCaches = false
                try {
                    connection.inputStream.use { it.readBytes() }
                } finally {
                    connection.disconnect()
                }
                // Nanoseconds to milliseconds: 42,000,000 ns is 42.0 ms.
                currentPing = (System.nanoTime() - start) / 1e6
                total += currentPing
                done++
            }
        } catch (e: Exception) {
            // The first failure ends the loop; the average then uses only the completed requests.
            e.printStackTrace()
        }
        // For example, 30 and 50 ms average 40; with no successful request it is 0.
        averagePing = if (done > 0) total / done else 0.0
        finished = true
    }
}

/*
 * Background thread that measures download throughput by fetching two test images one after the
 * other from fileUrl and counting bytes. Other threads can poll currentSpeed while it runs and
 * read finalSpeed once finished is true.
 */
package speedtest

import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL

/** Downloads test files from the server folder fileUrl; speeds in Mbps. */
class DownloadTask(private val fileUrl: String?) : Thread() {
    @Volatile
    var currentSpeed = 0.0
    @Volatile
    var finalSpeed = 0.0
    @Volatile
    var finished = false

    /**
     * Rounds half up, for example round(12.3456, 2) gives 12.35.
     */
    fun round(value: Double, places: Int): Double =
        BigDecimal(value).setScale(places, RoundingMode.HALF_UP).toDouble()

    override fun run() {
        // One start time covers both files, so every speed spans the whole run so far.
        val start = System.nanoTime()
        var bytes = 0L
        try {
            for (name in listOf("random1000x1000.jpg", "random2000x2000.jpg")) {
                // File names are appended directly, so fileUrl must end with a slash.
                val connection = URL(fileUrl + name).openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 10000
                try {
                    connection.inputStream.use { input ->
                        val buffer = ByteArray(16384)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            bytes += n
                            // Recomputed after every buffer for a live reading.
                            currentSpeed = mbps(bytes, System.nanoTime() - start)
                        }
                    }
                } finally {
                    connection.disconnect()
                }
            }
            // Not reached after an error, which leaves finalSpeed at 0.
            finalSpeed = mbps(bytes, System.nanoTime() - start)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Set after a failure too, so pollers stop waiting.
        finished = true
    }
}

/**
 * Bits over seconds, in megabits: 2,500,000 bytes in 2 s gives 10 Mbps; zero or negative time
 * gives 0.
 */
internal fun mbps(bytes: Long, nanos: Long): Double = if (nanos <= 0) 0.0 else bytes * 8.0 / (nanos / 1e9) / 1e6

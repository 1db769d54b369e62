/*
 * Thread that measures upload throughput by posting four 1 MiB requests, each made from one random
 * 256 KiB chunk written four times. currentSpeed() gives the running figure, and finalSpeed holds
 * the result once finished is true.
 */
package speedtest

import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

/** Posts random data to the server's upload URL; speeds in Mbps. */
class UploadTask(private val fileUrl: String?) : Thread() {
    @Volatile
    var finalSpeed = 0.0
    @Volatile
    var finished = false
    /**
     * Private behind currentSpeed(), so only this thread writes it.
     */
    @Volatile
    private var speed = 0.0

    fun currentSpeed(): Double = speed

    fun round(value: Double, places: Int): Double =
        BigDecimal(value).setScale(places, RoundingMode.HALF_UP).toDouble()

    override fun run() {
        // Filled once and reused for every write.
        val chunk = ByteArray(262144).also { Random().nextBytes(it) }
        val start = System.nanoTime()
        var bytes = 0L
        try {
            for (i in 0 until 4) {
                val connection = URL(fileUrl).openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 10000
                connection.doOutput = true
                connection.requestMethod = "POST"
                // The fixed length must equal the four writes below, 4 × 262,144 = 1,048,576
                // bytes, so the body streams without buffering; a different number of writes would
                // make the request fail.
                connection.setFixedLengthStreamingMode(chunk.size * 4)
                try {
                    connection.outputStream.use { out ->
                        repeat(4) {
                            out.write(chunk)
                            // Bytes count as soon as they are written to the stream, before the
                            // server confirms them.
                            bytes += chunk.size
                            speed = mbps(bytes, System.nanoTime() - start)
                        }
                    }
                    // Reading the reply completes the request.
                    connection.inputStream.use { it.readBytes() }
                } finally {
                    connection.disconnect()
                }
            }
            // The total after four posts is 4,194,304 bytes; over 4 s that is about 8.4 Mbps.
            finalSpeed = mbps(bytes, System.nanoTime() - start)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Set after a failure too, so pollers stop waiting.
        finished = true
    }
}

/*
 * Polls a condition while running the main looper, so callbacks posted from server or worker
 * threads are run during the wait.
 */
package testutil

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import stubs.server.ProviderServer
import java.nio.file.Path

/** The stubs/ provider server, started once for the test JVM, and a wait that runs the main looper. */
object Provider {
    /**
     * Started only on first access; port 0 lets the OS choose a free port, which url reads back.
     */
    val server: HttpServer by lazy { ProviderServer.start(Path.of("stubs/server/provider-data.json"), 0) }
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    /** Runs the main looper until [done] holds (network callbacks arrive on other threads). */
    fun waitFor(seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Checked after each idle, so work just posted to the main looper counts; the last
            // assert checks once more after the deadline.
            if (done()) return
            Thread.sleep(20)
        }
        assertTrue("condition not reached in $seconds s", done())
    }
}

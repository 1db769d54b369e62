/*
 * Runs one of four jobs picked by kind, casting the untyped target and argument to whatever that
 * job needs, so a mismatched pair throws ClassCastException when run. Kind 0 is a blocking speed
 * test. It polls the activity's speedThread until it reports ready, then picks the nearest allowed
 * server. It then drives ping, download and upload tasks in that order, posting text and chart
 * updates through runOnUiThread on every pass. Kind 1 filters a list fragment's adapter by a
 * query. Kind 2 seeks a player by the activity's seekOffset and re-arms a delayed UI task, and
 * kind 3 shows a toast.
 */
package app.callbacks

import adapters.ItemAdapter
import android.app.Activity
import android.graphics.Color
import android.location.Location
import android.view.View
import android.widget.LinearLayout
import app.auth.SessionUtils
import app.auth.ToastUtils
import com.velbevel.devplayer.activities.SpeedTestActivity
import com.velbevel.devplayer.player.StreamPlayerActivity
import com.velbevel.swordsiptv.R
import fragments.SearchableListFragment
import media.SeekablePlayerView
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer
import speedtest.DownloadTask
import speedtest.PingTask
import speedtest.UploadTask
import ui.ActivityRunnable
import java.text.DecimalFormat
import java.util.ArrayList

class MultiTaskRunnable(
    private val target: Any,
    private val argument: Any,
    private val kind: Int
) : Runnable {
    override fun run() {
        // Kinds 0 to 3 have their own branches. Any other value does nothing.
        when (kind) {
            0 -> runSpeedTest()
            1 -> filterItems()
            2 -> seekByOffset()
            3 -> showToast()
        }
    }

    /**
     * It sleeps between polls and test passes, so it blocks whatever thread calls it; all view
     * work is handed to runOnUiThread.
     */
    private fun runSpeedTest() {
        val activity = target as SpeedTestActivity
        val dec = argument as DecimalFormat
        // Posted once, before polling starts and ahead of every other UI update from this method.
        activity.runOnUiThread(ActivityRunnable(activity, 2))

        // Wait up to 600 rounds of 100 ms for the server list to be ready
        var count5: Int = 600
        do {
            // Re-read on each pass; the !! means speedThread has to stay non-null while waiting,
            // or a NullPointerException ends the run.
            val localHandler = activity.speedThread!!

            // Once ready, this pass never falls back to the wait loop: it either returns for lack
            // of a server or stays in the test loop below until that returns. So the timeout code
            // after the loop runs only when readiness never came within the 600 rounds.
            if (localHandler.isReady) {
                val localDistMap = localHandler.serverUrls
                val localServerList = localHandler.serverInfo
                val userLatitude = localHandler.latitude
                val userLongitude = localHandler.longitude

                // Starting bound in metres, the unit Location.distanceTo returns; a server is
                // picked only if it is strictly closer than this.
                var minDist = 1.9349458E7
                // If no server qualifies, key 0 is looked up below, which leads to the null branch
                // unless the maps contain key 0.
                var closestServerId = 0
                var closestDistance = 0.0

                // Pick the nearest server that is not in the excluded set
                for (serverId in localDistMap.keys) {
                    // Index 5 of a server entry is checked against excludedSponsors; servers whose
                    // value is found there are skipped.
                    if (!activity.excludedSponsors!!.contains(localServerList[serverId]!![5])) {
                        // Entries hold text: index 0 and 1 are parsed as latitude and longitude,
                        // so a non-numeric value throws NumberFormatException.
                        val loc1 = Location("Source").apply {
                            latitude = userLatitude
                            longitude = userLongitude
                        }
                        val serverLoc = localServerList[serverId]!!
                        val loc2 = Location("Dest").apply {
                            latitude = serverLoc[0].toDouble()
                            longitude = serverLoc[1].toDouble()
                        }
                        val dist = loc1.distanceTo(loc2).toDouble()

                        // The strict comparison keeps the first of equally distant servers in key
                        // order; servers at 1200 m then 800 m leave the second chosen, with
                        // minDist 800.
                        if (minDist > dist) {
                            closestServerId = serverId
                            minDist = dist
                            closestDistance = minDist
                        }
                    }
                }

                // Null when the chosen key has no URL; both test tasks below then receive a null
                // URL.
                val testUrl: String? = localDistMap[closestServerId]
                val serverDetails = localServerList[closestServerId]

                // With no server picked, the notice is posted and the button offers a new test.
                if (serverDetails == null) {
                    activity.runOnUiThread(ActivityRunnable(activity, 3))
                    activity.runOnUiThread(UiRunnable(activity, 0))
                    return
                }
                // Shows the chosen server with its distance in metres before any test starts.
                activity.runOnUiThread(ServerInfoRunnable(activity, serverDetails, closestDistance))

                val fillType = XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL

                val uiLayout1 = activity.findViewById<LinearLayout>(R.id.ping)
                val dSeries1 = XYSeriesRenderer()
                val fillLine1 = XYSeriesRenderer.FillOutsideLine(fillType)
                fillLine1.setColor(Color.parseColor("#4d5a6a"))
                dSeries1.addFillOutsideLine(fillLine1)
                dSeries1.setDisplayChartValues(false)
                dSeries1.setShowLegendItem(false)
                dSeries1.setColor(Color.parseColor("#04D9F5"))
                dSeries1.setLineWidth(5.0f)
                val chartRenderer1 = XYMultipleSeriesRenderer()
                chartRenderer1.setXLabels(0)
                chartRenderer1.setYLabels(0)
                chartRenderer1.setZoomEnabled(false)
                chartRenderer1.setXAxisColor(Color.parseColor("#647488"))
                chartRenderer1.setYAxisColor(Color.parseColor("#2F3C4C"))
                // Only the ping chart allows panning on both axes; the download and upload
                // renderers below pass false, false and are otherwise styled the same.
                chartRenderer1.setPanEnabled(true, true)
                chartRenderer1.setZoomButtonsVisible(false)
                chartRenderer1.setMarginsColor(Color.argb(0, 255, 0, 0))
                chartRenderer1.addSeriesRenderer(dSeries1)

                val uiLayout2 = activity.findViewById<LinearLayout>(R.id.download)
                val dSeries2 = XYSeriesRenderer()
                val fillLine2 = XYSeriesRenderer.FillOutsideLine(fillType)
                fillLine2.setColor(Color.parseColor("#4d5a6a"))
                dSeries2.addFillOutsideLine(fillLine2)
                dSeries2.setDisplayChartValues(false)
                dSeries2.setColor(Color.parseColor("#04D9F5"))
                dSeries2.setShowLegendItem(false)
                dSeries2.setLineWidth(5.0f)
                val chartRenderer2 = XYMultipleSeriesRenderer()
                chartRenderer2.setXLabels(0)
                chartRenderer2.setYLabels(0)
                chartRenderer2.setZoomEnabled(false)
                chartRenderer2.setXAxisColor(Color.parseColor("#647488"))
                chartRenderer2.setYAxisColor(Color.parseColor("#2F3C4C"))
                chartRenderer2.setPanEnabled(false, false)
                chartRenderer2.setZoomButtonsVisible(false)
                chartRenderer2.setMarginsColor(Color.argb(0, 255, 0, 0))
                chartRenderer2.addSeriesRenderer(dSeries2)

                val uiLayout3 = activity.findViewById<View>(R.id.upload) as LinearLayout
                val dSeries3 = XYSeriesRenderer()
                val fillLine3 = XYSeriesRenderer.FillOutsideLine(fillType)
                fillLine3.setColor(Color.parseColor("#4d5a6a"))
                dSeries3.addFillOutsideLine(fillLine3)
                dSeries3.setDisplayChartValues(false)
                dSeries3.setColor(Color.parseColor("#04D9F5"))
                dSeries3.setShowLegendItem(false)
                dSeries3.setLineWidth(5.0f)
                val chartRenderer3 = XYMultipleSeriesRenderer()
                chartRenderer3.setXLabels(0)
                chartRenderer3.setYLabels(0)
                chartRenderer3.setZoomEnabled(false)
                chartRenderer3.setXAxisColor(Color.parseColor("#647488"))
                chartRenderer3.setYAxisColor(Color.parseColor("#2F3C4C"))
                chartRenderer3.setPanEnabled(false, false)
                chartRenderer3.setZoomButtonsVisible(false)
                chartRenderer3.setMarginsColor(Color.argb(0, 255, 0, 0))
                chartRenderer3.addSeriesRenderer(dSeries3)

                activity.runOnUiThread(SpeedChartRunnable(activity, uiLayout1, uiLayout2, uiLayout3))

                // Each list gains one sample per pass while its task runs, and the whole list goes
                // to the chart runnable each time.
                val pingResults = ArrayList<Double>()
                val dlResults = ArrayList<Double>()
                val ulResults = ArrayList<Double>()

                // Index 6 holds the host, and ":8080" is stripped from it, e.g.
                // "speed.example.net:8080" becomes "speed.example.net".
                var host = serverDetails[6]
                host = host.replace(":8080", "")
                val pingJob = PingTask(host, 6)

                val downloadUrl = testUrl?.let {
                    val segments = it.split("/").toTypedArray()
                    val lastSegment = segments[segments.size - 1]
                    it.replace(lastSegment, "")
                }

                val dlJob = DownloadTask(downloadUrl)
                val upJob = UploadTask(testUrl)

                // A Running flag marks that its task was started, so each task starts once. A Done
                // flag marks that its finished flag was seen, and that gates the next task, which
                // fixes the order to ping, then download, then upload.
                var pingRunning = false
                var dlRunning = false
                var upRunning = false

                var pingDone = false
                var dlDone = false
                var upDone = false

                // Run ping, then download, then upload, updating the UI until all have finished
                while (true) {
                    if (!pingRunning) {
                        pingJob.start()
                        pingRunning = true
                    }

                    if (pingDone && !dlRunning) {
                        dlJob.start()
                        dlRunning = true
                    }

                    if (dlDone && !upRunning) {
                        upJob.start()
                        upRunning = true
                    }

                    // After ping is done, every later pass re-posts its final result (or prints
                    // the error again) until the whole loop ends.
                    if (pingDone) {
                        // An average of exactly 0.0 counts as a failed ping, and no result text is
                        // posted.
                        if (pingJob.averagePing == 0.0) {
                            println("Ping error...")
                        } else {
                            activity.runOnUiThread(ResultTextRunnable(activity, dec, pingJob, 2))
                        }
                    } else {
                        // While ping runs, each pass appends the current sample and refreshes its
                        // text and chart.
                        pingResults.add(pingJob.currentPing)
                        activity.runOnUiThread(SpeedTextRunnable(activity, dec, pingJob, 1))
                        activity.runOnUiThread(ChartUpdateRunnable(pingResults, activity, chartRenderer1, uiLayout1, 1))
                    }

                    if (pingDone) {
                        if (dlDone) {
                            // A final speed that rounds to 0.0 at two decimals counts as a failed
                            // download.
                            if (dlJob.round(dlJob.finalSpeed, 2) == 0.0) {
                                println("Download error...")
                            } else {
                                activity.runOnUiThread(ResultTextRunnable(activity, dec, dlJob, 0))
                            }
                        } else {
                            val speedVal = dlJob.currentSpeed
                            dlResults.add(speedVal)

                            // The sample goes through speedToAngle and then
                            // SessionUtils.toRoundedValue, and uploadSpeed is then given the same
                            // value, so both fields match after every sample.
                            activity.downloadSpeed = SessionUtils.toRoundedValue(activity.speedToAngle(speedVal))
                            activity.runOnUiThread(SpeedTextRunnable(activity, dec, dlJob, 3))

                            activity.uploadSpeed = activity.downloadSpeed
                            activity.runOnUiThread(SpeedChartRunnable(dlResults, activity, chartRenderer2, uiLayout2, 0))
                        }
                    }

                    if (dlDone) {
                        if (upDone) {
                            if (upJob.round(upJob.finalSpeed, 2) == 0.0) {
                                println("Upload error...")
                            } else {
                                activity.runOnUiThread(ResultTextRunnable(activity, dec, upJob, 1))
                            }
                        } else {
                            val speedVal = upJob.currentSpeed()
                            ulResults.add(speedVal)

                            // The upload phase overwrites the same two activity fields, now from
                            // upload samples.
                            activity.downloadSpeed = SessionUtils.toRoundedValue(activity.speedToAngle(speedVal))
                            activity.runOnUiThread(SpeedTextRunnable(activity, dec, upJob, 0))

                            activity.uploadSpeed = activity.downloadSpeed
                            activity.runOnUiThread(ChartUpdateRunnable(ulResults, activity, chartRenderer3, uiLayout3, 0))
                        }
                    }

                    // Ends on the pass after the upload's final speed is shown. Returning here
                    // skips the timeout handling after the outer loop.
                    if (pingDone && dlDone && upDone) {
                        // Same end step as the no-server branch; speedThread is not cleared on
                        // this path, only after a timeout.
                        activity.runOnUiThread(UiRunnable(activity, 0))
                        return
                    }

                    // Flags are read after the UI work, so a task's finish is acted on one pass
                    // later: its final result first shows, and the next task starts, on the
                    // following pass.
                    if (pingJob.finished) pingDone = true
                    if (dlJob.finished) dlDone = true
                    if (upJob.finished) upDone = true

                    // pingRunning is true from the first pass on, so this polls every 300 ms until
                    // ping is done and every 100 ms after that.
                    if (pingRunning && !pingDone) {
                        try {
                            Thread.sleep(300L)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    } else {
                        try {
                            Thread.sleep(100L)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            // Counts only passes where speedThread was not yet ready.
            count5--
            try {
                Thread.sleep(100L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        } while (count5 > 0)

        // Reached only after the 600 rounds, at least 60 s of sleeping, pass without readiness;
        // this is the only path that clears speedThread.
        activity.runOnUiThread(ActivityRunnable(activity, 1))
        activity.speedThread = null
    }

    /**
     * Filters only when an adapter exists and the fragment holds at least one item; a null adapter
     * or a null or empty item list makes the call do nothing. A new ItemFilter is built on each
     * call.
     */
    private fun filterItems() {
        val fragment = target as SearchableListFragment
        val query = argument as CharSequence
        val adapter = fragment.adapter
        if (adapter != null && fragment.items != null && !fragment.items!!.isEmpty()) {
            ItemAdapter.ItemFilter(adapter).filter(query.toString())
        }
    }

    /**
     * Adds seekOffset, which can be negative, to the current position and clamps at 0 with no
     * upper bound. Position 5000 with offset -8000 seeks to 0, and with offset 8000 seeks to
     * 13000.
     */
    private fun seekByOffset() {
        val view = target as SeekablePlayerView
        val activity = argument as StreamPlayerActivity
        val position = view.getCurrentPosition()
        if (position + activity.seekOffset > 0L) {
            view.seekTo(view.getCurrentPosition() + activity.seekOffset)
        } else {
            view.seekTo(0L)
        }
        // Clearing every pending callback and message before posting UiRunnable(activity, 3) with
        // a 3000 ms delay means repeated seeks keep pushing that task back. With no
        // controlsHandler, neither step happens.
        val handler1 = activity.controlsHandler
        if (handler1 != null) {
            handler1.removeCallbacksAndMessages(null)
        }
        val handler2 = activity.controlsHandler
        if (handler2 != null) {
            handler2.postDelayed(UiRunnable(activity, 3), 3000L)
        }
    }

    /**
     * Needs an Activity target and a String message; the 3000 and 3 go to ToastUtils unchanged.
     */
    private fun showToast() {
        val host = target as Activity
        val message = argument as String
        ToastUtils.makeText(host, message, 3000, 3).show()
    }
}

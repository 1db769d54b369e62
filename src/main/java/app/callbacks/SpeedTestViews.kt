/*
 * Updates the speed-test screen through Runnables: server details, live and final figures, the
 * gauge needle and three line charts. The chart runnables copy their values when they are built,
 * so each drawing shows the list as it was at that moment even if the test keeps adding to it. The
 * case number selects what a runnable shows and which task type job must be.
 */
package app.callbacks

import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velbevel.devplayer.activities.SpeedTestActivity
import com.velbevel.swordsiptv.R
import org.achartengine.ChartFactory
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import speedtest.DownloadTask
import speedtest.PingTask
import speedtest.UploadTask
import java.text.DecimalFormat

/** Draws values as a line chart into layout (the speed-test ping, download and upload charts). */
internal fun drawChart(activity: SpeedTestActivity, values: List<Double>, renderer: XYMultipleSeriesRenderer, layout: LinearLayout?) {
    val series = XYSeries("")
    // Each value becomes a point at its index: 12.0 and 15.5 become (0, 12.0) and (1, 15.5).
    // toList iterates over a copy.
    values.toList().forEachIndexed { i, v -> series.add(i.toDouble(), v) }
    val dataset = XYMultipleSeriesDataset()
    dataset.addSeries(series)
    // The old chart is removed first, so the layout holds one chart; a null layout skips both
    // steps.
    layout?.removeAllViews()
    layout?.addView(ChartFactory.getLineChartView(activity, dataset, renderer))
}

/** Turns the gauge needle from its last angle (uploadSpeed) to the new one (downloadSpeed). */
internal fun moveNeedle(activity: SpeedTestActivity) {
    // uploadSpeed and downloadSpeed serve as the start and end angles, and the pivot is the centre
    // of the image.
    val rotate = RotateAnimation(activity.uploadSpeed, activity.downloadSpeed,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
    rotate.interpolator = LinearInterpolator()
    rotate.duration = 100
    // fillAfter keeps the needle at the end angle once the 100 ms turn is over.
    rotate.fillAfter = true
    activity.needleAnimation = rotate
    activity.findViewById<ImageView>(R.id.barImageView)?.startAnimation(rotate)
}

/** Shows the chosen server: sponsor and name, host and distance. */
class ServerInfoRunnable(
    private val activity: SpeedTestActivity,
    private val server: List<String>?,
    private val distance: Double
) : Runnable {
    override fun run() {
        // A missing server leaves the labels as they are.
        if (server == null) return
        activity.findViewById<TextView>(R.id.serverNameText)?.text = server[5] + " (" + server[2] + ")"
        // The name uses entries 5 and 2 and the host uses entry 6. The distance is divided by 1000
        // and shown with at most two decimals: 12340.0 becomes 12.34 km.
        activity.findViewById<TextView>(R.id.serverHostText)?.text =
            server[6] + " [" + DecimalFormat("#.##").format(distance / 1000) + " km]"
    }
}

/** With the three chart layouts: clears them; otherwise case 0 redraws the download chart. */
class SpeedChartRunnable private constructor(
    private val activity: SpeedTestActivity,
    private val layouts: List<LinearLayout?>,
    private val values: List<Double>?,
    private val renderer: XYMultipleSeriesRenderer?,
    private val case: Int
) : Runnable {
    /**
     * The three-layout form sets case -1, so run clears all three layouts.
     */
    constructor(activity: SpeedTestActivity, ping: LinearLayout?, download: LinearLayout?, upload: LinearLayout?) :
        this(activity, listOf(ping, download, upload), null, null, -1)

    /**
     * The single-layout form copies values; any case other than 0 clears that layout instead of
     * drawing.
     */
    constructor(values: ArrayList<Double>, activity: SpeedTestActivity, renderer: XYMultipleSeriesRenderer, layout: LinearLayout?, case: Int) :
        this(activity, listOf(layout), ArrayList(values), renderer, case)

    override fun run() {
        when (case) {
            // The !! hold here because only the single-layout constructor, which sets both values,
            // can give case 0.
            0 -> drawChart(activity, values!!, renderer!!, layouts[0])
            else -> layouts.forEach { it?.removeAllViews() }
        }
    }
}

/** Redraws a chart: case 1 ping, case 0 upload. */
class ChartUpdateRunnable(
    values: ArrayList<Double>,
    private val activity: SpeedTestActivity,
    private val renderer: XYMultipleSeriesRenderer,
    private val layout: LinearLayout?,
    private val case: Int
) : Runnable {
    /**
     * Copied at construction; case is never read, so every case draws the same way.
     */
    private val values = ArrayList(values)

    override fun run() {
        drawChart(activity, values, renderer, layout)
    }
}

/** Live figures: case 1 current ping, case 0 current upload, case 3 current download (both with the needle). */
class SpeedTextRunnable(
    private val activity: SpeedTestActivity,
    private val format: DecimalFormat,
    private val job: Any,
    private val case: Int
) : Runnable {
    override fun run() {
        when (case) {
            // Case 1 reads a PingTask, case 0 an UploadTask and any other case a DownloadTask; a
            // mismatched job throws ClassCastException.
            1 -> activity.findViewById<TextView>(R.id.pingTextView)?.text = format.format((job as PingTask).currentPing) + " ms"
            0 -> {
                activity.findViewById<TextView>(R.id.uploadTextView)?.text = format.format((job as UploadTask).currentSpeed()) + " Mbps"
                moveNeedle(activity)
            }
            else -> {
                activity.findViewById<TextView>(R.id.downloadTextView)?.text = format.format((job as DownloadTask).currentSpeed) + " Mbps"
                moveNeedle(activity)
            }
        }
    }
}

/** Final figures: case 0 download, case 1 upload, case 2 average ping. */
class ResultTextRunnable(
    private val activity: SpeedTestActivity,
    private val format: DecimalFormat,
    private val job: Any,
    private val case: Int
) : Runnable {
    override fun run() {
        when (case) {
            // Case 0 is download and case 1 is upload; every other case shows the average ping of
            // a PingTask.
            0 -> activity.findViewById<TextView>(R.id.downloadTextView)?.text = format.format((job as DownloadTask).finalSpeed) + " Mbps"
            1 -> activity.findViewById<TextView>(R.id.uploadTextView)?.text = format.format((job as UploadTask).finalSpeed) + " Mbps"
            else -> activity.findViewById<TextView>(R.id.pingTextView)?.text = format.format((job as PingTask).averagePing) + " ms"
        }
    }
}

/*
 * Turns a loaded EPG model into the catch-up screen's state. It rebuilds catchUpList from the
 * listings whose archive flag is 1, then appends each programme's start, as a local calendar date,
 * to dateList without duplicates, and selects the last of those dates. Each path that finds
 * nothing to show hides the activity's progress indicator instead, and hideLoading does the same
 * when the loader asks.
 */
package app.callbacks

import com.velbevel.devplayer.activities.CatchUpActivity
import com.velbevel.devplayer.models.SingleEPGModel
import interfaces.EpgLoadCallback
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class CatchUpEpgCallback(
    private val activity: CatchUpActivity
) : EpgLoadCallback {
    override fun onEpgLoaded(model: SingleEPGModel?) {
        activity.catchUpList.clear()
        val models = model?.epgListings

        if (model != null && !models.isNullOrEmpty()) {
            // Keep only programmes that can be played from the archive
            for (item in models) {
                if (item.hasArchive != null && item.hasArchive == 1) {
                    activity.catchUpList.add(item)
                }
            }
            if (activity.catchUpList.isNotEmpty()) {
                // Collect the distinct local dates of the archived programmes
                activity.catchUpList.forEach { itemHeading ->
                    itemHeading.start?.let { start ->
                        val date = try {
                            // Start times are read as UTC, then formatted as a date in the
                            // device's zone, so a programme starting at 23:30:00 UTC is listed
                            // under the following day on a device two hours ahead of UTC.
                            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            sdf.timeZone = TimeZone.getTimeZone("UTC")
                            val parsedTime = sdf.parse(start)
                            val newSdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                            newSdf.timeZone = TimeZone.getTimeZone(
                                Calendar.getInstance()
                                    .timeZone.id
                            )
                            newSdf.format(parsedTime)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        }
                        // The check keeps dates unique and in first-seen order, so last() below is
                        // the last distinct date in listing order.
                        if (!activity.dateList.contains(date)) {
                            activity.dateList.add(date)
                        }
                    }
                }

                // This guard keeps last() from throwing on an empty list.
                if (activity.dateList.isEmpty()) {
                    activity.showProgress(false)
                    return
                }

                activity.selectDate(activity.dateList.last())
            } else {
                activity.showProgress(false)
            }
        } else {
            activity.showProgress(false)
        }
    }

    override fun hideLoading() {
        activity.showProgress(false)
    }

}

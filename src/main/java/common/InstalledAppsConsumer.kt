/*
 * Builds the external-player list once the scan signals that it is done. The signalled value is
 * ignored and the apps are read from the screen's filteredApps, with null counting as empty. The
 * screen is the adapter's PlayerResultCallback, so taps reach it. An empty list makes
 * showListOrEmpty show the empty view.
 */
package common

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import data.ExternalPlayerStore
import io.reactivex.functions.Consumer

/** Receives the end of the installed-player scan on the main thread and shows the list (or the empty view). */
class InstalledAppsConsumer(private val activity: ShowExternalPlayerListActivity) : Consumer<Any> {
    override fun accept(result: Any) {
        val apps = activity.filteredApps ?: ArrayList()
        val adapter = ExternalPlayerStore(activity, apps, activity)
        activity.adapter = adapter
        activity.findViewById<RecyclerView>(com.velbevel.swordsiptv.R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        ShowExternalPlayerListActivity.showListOrEmpty(activity, apps.isNotEmpty())
    }
}

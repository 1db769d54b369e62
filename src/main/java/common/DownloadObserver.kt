/*
 * Receives the end of the import pipeline on the import screen. An error shows as a toast before
 * the screen closes. Completion replaces the whole task with the dashboard.
 */
package common

import android.content.Intent
import app.auth.ToastUtils
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.activities.NewDashboardActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Ends the M3U import: when the playlist is stored the dashboard opens in a new task; a failed
 * download or parse shows its message and closes the import, back to the playlist login.
 */
class DownloadObserver(private val act: ImportM3uActivity) : Observer<Int> {

    // The import is not cancelled when the screen goes: the playlist is stored either way.
    override fun onSubscribe(d: Disposable) = Unit

    // The one value is the number of streams stored; DownloadSource already showed it.
    override fun onNext(count: Int) = Unit

    override fun onError(e: Throwable) {
        // Falls back to the exception's own text when it has no message.
        ToastUtils.makeText(act, e.message ?: e.toString(), 3000, 3).show()
        act.finish()
    }

    override fun onComplete() {
        val intent = Intent(act, NewDashboardActivity::class.java)
        // CLEAR_TASK together with NEW_TASK drops every earlier screen of the task, so back from
        // the dashboard leaves the app.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        act.startActivity(intent)
        act.finish()
    }
}

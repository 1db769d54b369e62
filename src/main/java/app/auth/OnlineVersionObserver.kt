package app.auth

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import listeners.VersionCheckListener

class OnlineVersionObserver(
    private val initialVersion: String,
    val listener: VersionCheckListener
) : Observer<String> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(onlineVersion: String) {
        // Any non-empty version other than the installed one counts as an update. Empty or the
        // installed version reports false together with the installed version.
        if (onlineVersion.isNotEmpty() && onlineVersion != initialVersion) {
            listener.onUpdateCheckResult(true, onlineVersion)
        } else {
            listener.onUpdateCheckResult(false, initialVersion)
        }
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onComplete() {}
}

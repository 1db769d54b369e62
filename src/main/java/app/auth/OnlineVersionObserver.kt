package app.auth

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import listeners.VersionCheckListener

class OnlineVersionObserver(
    initialVersion: String,
    val listener: VersionCheckListener
) : Observer<String> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(onlineVersion: String) {
        // Any non-empty version other than "1.0" counts as an update. Empty or "1.0" reports false
        // together with "1.0".
        if (onlineVersion.isNotEmpty() && onlineVersion != "1.0") {
            listener.onUpdateCheckResult(true, onlineVersion)
        } else {
            listener.onUpdateCheckResult(false, "1.0")
        }
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onComplete() {}
}

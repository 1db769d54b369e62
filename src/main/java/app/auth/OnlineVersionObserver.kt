package app.auth

import callbacks.VersionCheckListener

class OnlineVersionObserver(
    initialVersion: String,
    val listener: VersionCheckListener
) : cb.b_2<String> {

    override fun a(d: eb.b_2) {}

    override fun onNext(onlineVersion: String) {
        // Any non-empty version other than "1.0" counts as an update. Empty or "1.0" reports false
        // together with "1.0".
        if (onlineVersion.isNotEmpty() && onlineVersion != "1.0") {
            listener.onResult(true, onlineVersion)
        } else {
            listener.onResult(false, "1.0")
        }
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onComplete() {}
}

package disposables

/** RxJava's Disposable under the name the backup screen uses. */
typealias SubscriptionHandle = io.reactivex.disposables.Disposable

package schedulers

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/** The scheduler background work runs on (RxJava's io pool). */
object WorkerSchedulers {
    @JvmField
    val background: Scheduler = Schedulers.io()
}

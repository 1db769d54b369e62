package sources

import io.reactivex.Observable
import java.util.concurrent.Callable

/** An Observable that emits the callable's result once (RxJava's fromCallable). */
fun <T> CallableSource(callable: Callable<T>): Observable<T> = Observable.fromCallable(callable)

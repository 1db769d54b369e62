package observers

/** RxJava's Observer under the name the backup screen uses. */
typealias StreamObserver<T> = io.reactivex.Observer<T>

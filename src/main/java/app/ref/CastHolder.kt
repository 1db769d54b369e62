package app.ref

/** A mutable holder shared between a caller and its listeners (cast session, recording paths). */
class CastHolder<T>(@JvmField var value: T? = null)

package listenable

import com.google.common.util.concurrent.ListenableFuture

/** A future whose outcome can be listened for. */
class PendingFuture(@JvmField val delegate: ListenableFuture<Any?>)

package com.google.android.gms.internal.mlkit_vision_face_bundled

import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import futures.CompleterResolver
import futures.FutureCompleter
import listenable.PendingFuture
import java.util.concurrent.Executor

object z6 {
    /** Makes a future, hands its completer to [resolver] and returns the future. */
    @JvmStatic
    fun a(resolver: CompleterResolver): PendingFuture {
        val future = SettableFuture.create<Any?>()
        resolver.completeFuture(FutureCompleter(future))
        return PendingFuture(future)
    }
}

object A4_2 {
    /** The direct executor: runs each task at once on the calling thread. */
    @JvmStatic
    fun a(): Executor = MoreExecutors.directExecutor()
}

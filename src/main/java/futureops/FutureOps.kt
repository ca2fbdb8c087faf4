/*
 * Guava-based future helpers: an async transform interface, a shared future already done with
 * null, and a guard that races a future against a scheduled null. TimeoutGuard points both
 * outcomes at the same completer, and whichever calls set first wins, because a settable future
 * keeps only its first value.
 */
package futureops

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import futures.CompleterResolver
import futures.FutureCompleter
import listenable.PendingFuture
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

interface AsyncTransform {
    fun apply(input: Any?): PendingFuture
}

object DoneFuture {
    /** A future already done with null. */
    @JvmField
    val NULL_RESULT = PendingFuture(Futures.immediateFuture(null))
}

/** Completes the completer with the value of [future], or with null once [millis] pass on [scheduler]. */
class TimeoutGuard(
    private val future: PendingFuture,
    private val scheduler: ScheduledExecutorService,
    private val millis: Long,
    @JvmField val kind: Int
) : CompleterResolver {
    override fun completeFuture(value: FutureCompleter?): Any? {
        val delegate = future.delegate
        // The listener runs only once the future is done, so get() does not block here. The timer
        // is never cancelled, so its later set just returns false.
        delegate.addListener({ value!!.set(delegate.get()) }, MoreExecutors.directExecutor())
        scheduler.schedule({ value!!.set(null) }, millis, TimeUnit.MILLISECONDS)
        return "TimeoutGuard[$millis ms]"
    }
}

/*
 * getFuture makes a SettableFuture and hands a completer for it to the resolver synchronously. It
 * discards the resolver's returned label and returns the wrapped future, which the resolver may
 * complete at once or later through the completer it keeps.
 */
package futures

import com.google.common.util.concurrent.SettableFuture
import listenable.PendingFuture
import java.util.concurrent.Executor

/** Is handed the completer of a new future, to be resolved later, and returns a label. */
interface CompleterResolver {
    fun completeFuture(value: FutureCompleter?): Any?
}

/** Completes one future. */
class FutureCompleter(private val future: SettableFuture<Any?>) {
    fun set(value: Any?): Boolean = future.set(value)

    /** [listener] runs on [executor] if the future is cancelled. */
    fun addCancellationListener(listener: Runnable, executor: Executor) {
        // addListener fires on every completion, so only the isCancelled check limits this to
        // cancellation.
        future.addListener({ if (future.isCancelled) listener.run() }, executor)
    }
}

object FutureAdapter {
    /** Makes a future, hands its completer to [resolver] and returns the future. */
    @JvmStatic
    fun getFuture(resolver: CompleterResolver): PendingFuture {
        val future = SettableFuture.create<Any?>()
        resolver.completeFuture(FutureCompleter(future))
        return PendingFuture(future)
    }
}

package futures

import com.google.common.util.concurrent.SettableFuture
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
        future.addListener({ if (future.isCancelled) listener.run() }, executor)
    }
}

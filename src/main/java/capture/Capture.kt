/*
 * Fans each capture result out to result listeners and lets each listener's future settle on the
 * first result its check accepts. Listeners sit in a CopyOnWriteArrayList, so one can be removed
 * (RemoveListenerTask does this) while onCaptureResult walks the snapshot taken when its loop
 * began. The remaining classes only carry a control, timeout, scheduler, trigger state or request
 * for other code.
 */
package capture

import com.google.common.util.concurrent.SettableFuture
import futures.FutureCompleter
import listenable.PendingFuture
import support.ResultCheck
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService

/** The camera control: passes each capture result that the camera delivers to its listeners. */
class CameraControl(@JvmField val executor: Executor) {
    @JvmField
    val focusControl = FocusControl()

    @JvmField
    val captureControl = CaptureControl()

    @JvmField
    val listeners = CopyOnWriteArrayList<ResultListener>()

    fun addResultListener(listener: ResultListener) {
        listeners.add(listener)
    }

    fun removeResultListener(listener: ResultListener) {
        listeners.remove(listener)
    }

    /** Called by the camera with each capture result. */
    fun onCaptureResult(result: Any?) {
        for (listener in listeners) {
            listener.onCaptureResult(result)
        }
    }
}

/** Its [future] completes with the first capture result that passes [check]. */
class ResultListener(private val check: ResultCheck) {
    private val result = SettableFuture.create<Any?>()

    @JvmField
    val future = PendingFuture(result)

    fun onCaptureResult(captureResult: Any?) {
        if (check.accepts(captureResult)) {
            // SettableFuture.set ignores every value after the first, so later accepted results
            // change nothing.
            result.set(captureResult)
        }
    }
}

class CapturePipeline(
    @JvmField val timeoutNanos: Long,
    @JvmField val scheduler: ScheduledExecutorService,
    @JvmField val cameraControl: CameraControl
)

class PreCaptureTask(@JvmField val control: CameraControl) {
    @JvmField
    val state = State()

    class State {
        @JvmField
        var triggered = false
    }
}

class Locker(@JvmField val control: CameraControl)

class StillCaptureRequest(@JvmField val index: Int, @JvmField val completer: FutureCompleter?)

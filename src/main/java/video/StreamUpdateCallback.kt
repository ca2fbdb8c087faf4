/*
 * Completes its completer when a capture's stream-update tag equals the completer's hash code.
 * FutureCompleter does not override hashCode, so that is the identity hash. It then removes itself
 * from the repeating callbacks, unless CancellationTask already set the shared flag.
 */
package video

import cameracore.SessionConfigHolder
import cameracore.TagBundle
import futures.FutureCompleter
import java.util.concurrent.atomic.AtomicBoolean

/** A repeating capture callback that waits for the capture tagged with its completer's hash. */
class StreamUpdateCallback(
    private val flag: AtomicBoolean,
    private val completer: FutureCompleter,
    private val holder: SessionConfigHolder
) {
    fun onCaptureCompleted(result: TagBundle) {
        if (result.tags["androidx.camera.video.VideoCapture.streamUpdate"] == completer.hashCode()) {
            completer.set(null)
            if (flag.compareAndSet(false, true)) {
                holder.builder.repeatingCallbacks.remove(this)
            }
        }
    }
}

/*
 * Provides a session builder that holds a tag bundle and a list of repeating stream-update
 * callbacks, plus a task that cancels one of them. A callback joins the list through
 * addRepeatingCallback, and duplicates stay in the ArrayList. CancellationTask sets the
 * AtomicBoolean it shares with that callback and then removes it. StreamUpdateCallback removes
 * itself only after winning compareAndSet(false, true), so once the task has run it never removes
 * itself a second time.
 */
package cameracore

import video.StreamUpdateCallback
import java.util.concurrent.atomic.AtomicBoolean

/** The tags that a capture request carries, and its capture result brings back. */
class TagBundle {
    @JvmField
    val tags = HashMap<String, Any?>()
}

/** The session config being built for the camera. */
class SessionConfigHolder {
    @JvmField
    val builder = Builder()

    class Builder {
        @JvmField
        val tagBundle = TagBundle()

        /** The callbacks of the repeating request, each told of every capture. */
        @JvmField
        val repeatingCallbacks = ArrayList<StreamUpdateCallback>()

        fun addRepeatingCallback(callback: StreamUpdateCallback) {
            repeatingCallbacks.add(callback)
        }
    }
}

/** Kind 12: sets the flag and takes [task] out of the builder's repeating callbacks. */
class CancellationTask(
    private val flag: AtomicBoolean,
    private val holder: SessionConfigHolder,
    private val task: StreamUpdateCallback,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        flag.set(true)
        holder.builder.repeatingCallbacks.remove(task)
    }
}

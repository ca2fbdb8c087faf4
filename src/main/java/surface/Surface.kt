/*
 * Two holders in which a completer waits to be set later. It also holds a task that releases an
 * audio source before completing its completer with null, so waiters find the source already
 * released; a null completer skips the completion.
 */
package surface

import audio.AudioSourceHolder
import futures.FutureCompleter

/** A surface whose future is completed once it is provided. */
class SettableSurface {
    @JvmField
    var completer: FutureCompleter? = null
}

/** A surface output whose close future is completed once it closes. */
class SurfaceOutputHandle {
    @JvmField
    var closeCompleter: FutureCompleter? = null
}

/** Kind 12: releases the audio source, then completes the completer with null. */
class PendingTask(private val source: AudioSourceHolder, private val completer: FutureCompleter?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        source.release()
        completer?.set(null)
    }
}

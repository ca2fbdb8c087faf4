/*
 * Holds an executor and a released flag that release() sets and nothing clears.
 */
package audio

import java.util.concurrent.Executor

/** The audio source, released on its [executor]. */
class AudioSourceHolder(@JvmField val executor: Executor) {
    var released = false
        private set

    fun release() {
        released = true
    }
}

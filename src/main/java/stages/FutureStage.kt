/*
 * A single-method interface, so a stage can be written as a lambda.
 */
package stages

import listenable.PendingFuture

/** A stage of the camera pipeline, handed in by its caller. */
fun interface FutureStage {
    fun start(input: Any?): PendingFuture
}

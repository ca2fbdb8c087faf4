package stages

/** A stage of the camera pipeline, handed in by its caller: [start] returns a PendingFuture. */
fun interface FutureStage {
    fun start(input: Any?): Any?
}

/*
 * Tests PigeonChannelHandler in four roles: completer resolver for several kinds, stage starter,
 * capture-result waiter with a timeout, and timestamp lookup. The focus control and still-capture
 * submitter only record what they are asked, so each test answers the recorded completer itself
 * and then checks the future.
 */
package app.channel

import audio.AudioSourceHolder
import cameracore.SessionConfigHolder
import cameracore.StillCaptureSubmitter
import cameracore.TagBundle
import capture.CameraControl
import capture.CapturePipeline
import capture.Locker
import capture.PreCaptureTask
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import futureops.DoneFuture
import futures.FutureAdapter
import listenable.PendingFuture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import stages.FutureStage
import surface.SettableSurface
import surface.SurfaceOutputHandle
import timeline.TimestampSource
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class CameraFuturesTest {
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    private val control = CameraControl(MoreExecutors.directExecutor())

    @After
    fun stopScheduler() {
        scheduler.shutdownNow()
    }

    /**
     * getFuture hands the handler a fresh completer; the test keeps the underlying
     * ListenableFuture to inspect.
     */
    private fun resolve(target: Any, kind: Int) = FutureAdapter.getFuture(PigeonChannelHandler(target, kind)).delegate

    @Test
    fun kinds14And15KeepTheCompleter() {
        val surface = SettableSurface()
        val output = SurfaceOutputHandle()
        val provided = resolve(surface, 14)
        val closed = resolve(output, 15)
        // Kinds 14 and 15 are expected to leave the completer in the target's field, so setting
        // that completer settles the future.
        surface.completer!!.set("surface")
        output.closeCompleter!!.set("closed")
        assertEquals(listOf("surface", "closed"), listOf(provided.get(), closed.get()))
    }

    @Test
    fun kind18CompletesOnTheTaggedCapture() {
        val holder = SessionConfigHolder()
        val future = resolve(holder, 18)
        val callback = holder.builder.repeatingCallbacks.single()
        // An untagged capture must not complete the future. The next capture copies the tag kind
        // 18 wrote into the builder's bundle, which matches the completer's hash code.
        callback.onCaptureCompleted(TagBundle())
        assertFalse(future.isDone)
        callback.onCaptureCompleted(TagBundle().apply { tags.putAll(holder.builder.tagBundle.tags) })
        assertNull(future.get())
        // The callback won the shared flag, so it removed itself.
        assertTrue(holder.builder.repeatingCallbacks.isEmpty())
    }

    @Test
    fun cancellingKind18TakesTheCallbackOut() {
        val holder = SessionConfigHolder()
        // The check runs straight after cancel, so the removal is expected on the cancelling
        // thread.
        resolve(holder, 18).cancel(false)
        assertTrue(holder.builder.repeatingCallbacks.isEmpty())
    }

    @Test
    fun kind19ReleasesTheSourceThenCompletes() {
        val tasks = ArrayList<Runnable>()
        // This executor only queues tasks, so the release waits until the test runs the queued
        // one.
        val source = AudioSourceHolder { tasks.add(it) }
        val future = resolve(source, 19)
        assertFalse(source.released || future.isDone)
        tasks.single().run()
        assertTrue(source.released)
        assertNull(future.get())
    }

    @Test
    fun kind26TriggersThePrecapture() {
        val task = PreCaptureTask(control)
        val future = resolve(task, 26)
        // Triggering happens inside resolve, before the recorded precapture completer is answered.
        assertTrue(task.state.triggered)
        control.focusControl.precaptureCompleters.single()!!.set("converged")
        assertEquals("converged", future.get())
    }

    @Test
    fun kind27FinishesTheCaptureAndCompletes() {
        val future = resolve(Locker(control), 27)
        assertEquals(1, control.captureControl.finishedCaptures)
        assertTrue(future.isDone)
        assertNull(future.get())
    }

    @Test
    fun otherKindsSubmitAStillCapture() {
        val submitter = StillCaptureSubmitter()
        val future = resolve(submitter, 0)
        val request = submitter.requests.single()
        assertEquals(0, request.index)
        request.completer!!.set("image")
        assertEquals("image", future.get())
    }

    @Test
    fun kind17StartsTheHandedInStage() {
        val staged = PendingFuture(Futures.immediateFuture("staged"))
        val inputs = ArrayList<Any?>()
        // Kind 17 passes the input straight to the stage and returns the stage's own future.
        assertSame(staged, PigeonChannelHandler(FutureStage { inputs.add(it); staged }, 17).apply("input"))
        assertEquals(listOf("input"), inputs)
    }

    @Test
    fun falseOrNullNeedsNoCaptureResult() {
        val handler = PigeonChannelHandler(CapturePipeline(0, scheduler, control), 0)
        // False and null need no capture result: both get the shared NULL_RESULT, and no listener
        // is added.
        assertSame(DoneFuture.NULL_RESULT, handler.apply(false))
        assertSame(DoneFuture.NULL_RESULT, handler.apply(null))
        assertTrue(control.listeners.isEmpty())
    }

    @Test
    fun trueWaitsForTheFirstCaptureResult() {
        // One minute is far longer than the test needs, so the result sent below wins.
        val pipeline = CapturePipeline(TimeUnit.MINUTES.toNanos(1), scheduler, control)
        val future = PigeonChannelHandler(pipeline, 0).apply(true).delegate
        assertFalse(future.isDone)
        control.onCaptureResult("result")
        assertEquals("result", future.get(5, TimeUnit.SECONDS))
        assertTrue(control.listeners.isEmpty())
    }

    @Test
    fun trueGivesNullOnceTheTimeoutPasses() {
        // 1_500_000 ns is 1.5 ms, so the scheduled null arrives long before the five-second get
        // gives up.
        val future = PigeonChannelHandler(CapturePipeline(1_500_000, scheduler, control), 0).apply(true).delegate
        assertNull(future.get(5, TimeUnit.SECONDS))
        // A later result cannot change a future that is already done.
        control.onCaptureResult("late")
        assertNull(future.get())
    }

    @Test
    fun transformLooksUpTheTimestamp() {
        val handler = PigeonChannelHandler(TimestampSource(mapOf(5L to "frame")), 0)
        // A missing key and a null timestamp both give null.
        assertEquals("frame", handler.transform(5L))
        assertNull(handler.transform(6L))
        assertNull(handler.transform(null))
    }
}

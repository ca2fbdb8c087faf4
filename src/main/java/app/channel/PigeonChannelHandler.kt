/*
 * Multiplexes many unrelated callback interfaces onto one class. Each instance holds a target
 * object and an integer kind, and every interface method casts target to the type it expects,
 * often branching on kind first. Channel calls against the main activity report USB device state
 * and request USB permission, and replies to WebView pigeon_newInstance messages become channel
 * errors. Other methods build objects reflectively, attach future completers to camera, surface
 * and audio objects, register host instances and chain capture futures. The kind must suit the
 * target's type: casts are unchecked, so a mismatched pair fails with ClassCastException only when
 * the method runs.
 */
package app.channel

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.WebStorage

import audio.AudioSourceHolder
import callbacks.MessageReply
import cameracore.CancellationTask
import cameracore.SessionConfigHolder
import cameracore.StillCaptureSubmitter
import capture.CapturePipeline
import capture.Locker
import capture.PreCaptureTask
import capture.RemoveListenerTask
import capture.ResultListener
import capture.StillCaptureRequest
import com.google.common.util.concurrent.MoreExecutors
import com.uwata.app.MainActivity
import functions.ValueTransform
import futureops.AsyncTransform
import futureops.DoneFuture
import futureops.TimeoutGuard
import futures.CompleterResolver
import futures.FutureAdapter
import futures.FutureCompleter
import listenable.PendingFuture
import messaging.CallHandler
import messaging.CallResult
import messaging.ChannelCall
import messaging.ChannelMessageHandler
import messaging.ChannelReply
import reflection.ReflectionUtil
import replies.ReplyHelpers
import sdk.SdkAvailability
import stages.FutureStage
import support.InstanceConstructor
import support.ResultCheck
import support.UnsafeAllocation
import surface.PendingTask
import surface.SettableSurface
import surface.SurfaceOutputHandle
import timeline.TimestampSource
import video.StreamUpdateCallback
import viewmatch.ViewClassMatcher
import webviewproxy.CallbackHolder
import webviewproxy.InstanceRegistry

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shared callback holder: [kind] selects which behaviour each method runs for [target].
 */
class PigeonChannelHandler : ChannelReply, ChannelMessageHandler, InstanceConstructor, ViewClassMatcher,
    CompleterResolver, AsyncTransform, ValueTransform, CallHandler {
    /**
     * Chooses the branch in onNewInstanceReply, construct, completeFuture, replyWithResult and
     * apply; matchesViewClass, onMethodCall and transform never read it.
     */
    @JvmField
    val kind: Int

    /**
     * The type this must have depends on the method and kind, e.g. a Constructor for construct
     * with kind 11 and a Class for any other construct kind.
     */
    @JvmField
    val target: Any?


    constructor(target: Any?, kind: Int) : super() {
        this.target = target
        this.kind = kind

    }

    // The first argument is ignored.
    constructor(unused: Any?, target: Any?, kind: Int) : super() {
        this.target = target
        this.kind = kind

    }

    /**
     * Returns true at the first class the view is an instance of, so subclasses match too; an
     * empty array yields false, and so does a null view, because isInstance(null) is false.
     */
    override fun matchesViewClass(view: View?): Boolean {
        val types = target as Array<Class<*>>
        for (clazz in types) {
            if (clazz.isInstance(view)) {
                return true
            }
        }
        return false

    }

    /**
     * Every branch either answers result before returning or, for a permission request still
     * outstanding, stores it on the activity and returns without answering.
     */
    override fun onMethodCall(call: ChannelCall, result: CallResult) {
        val activity = target as MainActivity
        val action = call.method
        if (action == null) {
            result.notImplemented()
            return
        }

        when (action) {
            "status" -> {
                // With no device found, usb and hasPermission are false and name and productId are
                // null; otherwise name prefers productName and falls back to deviceName.
                val dev = activity.findUsbDevice()
                val usb = (dev != null)
                val map = mapOf(
                    "usb" to usb,
                    "name" to (dev?.productName ?: dev?.deviceName),
                    "productId" to dev?.productId,
                    "hasPermission" to (dev != null && (activity.getSystemService(Context.USB_SERVICE) as UsbManager).hasPermission(
                        dev
                    )),
                    "sdkAvailable" to SdkAvailability.isAvailable()
                )
                result.success(map)
            }
            "requestPermission" -> {
                val dev = activity.findUsbDevice()
                if (dev == null) {
                    result.success(false)
                } else {
                    val mgr = activity.getSystemService(Context.USB_SERVICE) as UsbManager
                    if (mgr.hasPermission(dev)) {
                        result.success(true)
                    } else {
                        // Only one permission request is tracked at a time: an earlier unanswered
                        // result is completed with false before the new one replaces it, so no
                        // earlier caller is left waiting forever.
                        activity.pendingPermissionResult?.success(false)
                        activity.pendingPermissionResult = result
                        // From API 31 (S) a PendingIntent must state its mutability, so
                        // FLAG_MUTABLE is passed there and no flag on older versions.
                        val flags =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
                        // The broadcast Intent carries the activity's permission action and is
                        // restricted to this app's package; the result stored above stays pending
                        // when this branch returns.
                        val pi = PendingIntent.getBroadcast(
                            activity, 0,
                            Intent(activity.usbPermissionAction).setPackage(activity.packageName), flags
                        )
                        mgr.requestPermission(dev, pi)
                    }
                }
            }
            "verify", "capture" -> {
                // Both actions answer SDK_MISSING when the SDK is absent, and notImplemented even
                // when it is present.
                if (!SdkAvailability.isAvailable()) {
                    result.error(
                        "SDK_MISSING",
                        "Mantra Android SDK haijawekwa kwenye app hii.",
                        null
                    )
                } else {
                    result.notImplemented()
                }
            }
            else -> result.notImplemented()
        }

    }

    /**
     * A List reply with more than one element is read as code, message and details and forwarded
     * as a ChannelError; a List of one element or none sends nothing; any non-List reply, null
     * included, is reported as channel-error naming the newInstance channel. Kinds 1, 7 and the
     * else branch take the callback from a CallbackHolder, the rest from a ProxyReply. Kinds 5, 8,
     * 10 and any unlisted value fall to the else branch and are labelled X509Certificate.
     */
    override fun onNewInstanceReply(error: Any?) {
        when (kind) {
            0 -> {
                val callback = (target as ProxyReply).callback
                if (error is List<*>) {
                    if (error.size > 1) {
                        ReplyHelpers.sendError(ChannelError(error[0] as String, error[1] as String, error[2] as String?), "WebResourceError", callback)
                    }
                } else {
                    ReplyHelpers.sendChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebResourceError.pigeon_newInstance'.", "", "WebResourceError", callback)
                }
            }
            1 -> {
                val callback = (target as CallbackHolder).callback
                if (error is List<*>) {
                    if (error.size > 1) {
                        ReplyHelpers.sendError(ChannelError(error[0] as String, error[1] as String, error[2] as String?), "WebResourceRequest", callback)
                    }
                } else {
                    ReplyHelpers.sendChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebResourceRequest.pigeon_newInstance'.", "", "WebResourceRequest", callback)
                }
            }
            2 -> {
                val callback = (target as ProxyReply).callback
                if (error is List<*>) {
                    if (error.size > 1) {
                        ReplyHelpers.sendError(ChannelError(error[0] as String, error[1] as String, error[2] as String?), "WebResourceResponse", callback)
                    }
                } else {
                    ReplyHelpers.sendChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebResourceResponse.pigeon_newInstance'.", "", "WebResourceResponse", callback)
                }
            }
            3 -> {
                val callback = (target as ProxyReply).callback
                if (error is List<*>) {
                    if (error.size > 1) {
                        ReplyHelpers.sendError(ChannelError(error[0] as String, error[1] as String, error[2] as String?), "WebSettings", callback)
                    }
                } else {
                    ReplyHelpers.sendChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebSettings.pigeon_newInstance'.", "", "WebSettings", callback)
                }
            }
            4 -> {
                val callback = (target as ProxyReply).callback
                if (error is List<*>) {
                    if (error.size > 1) {
                        ReplyHelpers.sendError(ChannelError(error[0] as String, error[1] as String, error[2] as String?), "WebStorage", callback)
                    }
                } else {
                    ReplyHelpers.sendChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebStorage.pigeon_newInstance'.", "", "WebStorage", callback)
                }
            }
            6 -> {
                val callback = (target as ProxyReply).callback
                if (error is List<*>) {
                    if (error.size > 1) {
                        ReplyHelpers.sendError(ChannelError(error[0] as String, error[1] as String, error[2] as String?), "WebView", callback)
                    }
                } else {
                    ReplyHelpers.sendChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebView.pigeon_newInstance'.", "", "WebView", callback)
                }
            }
            7 -> {
                val callback = (target as CallbackHolder).callback
                if (error is List<*>) {
                    if (error.size > 1) {
                        ReplyHelpers.sendError(ChannelError(error[0] as String, error[1] as String, error[2] as String?), "WebViewClient", callback)
                    }
                } else {
                    ReplyHelpers.sendChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_newInstance'.", "", "WebViewClient", callback)
                }
            }
            9 -> {
                val callback = (target as ProxyReply).callback
                if (error is List<*>) {
                    if (error.size > 1) {
                        ReplyHelpers.sendError(ChannelError(error[0] as String, error[1] as String, error[2] as String?), "WebViewPoint", callback)
                    }
                } else {
                    ReplyHelpers.sendChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance'.", "", "WebViewPoint", callback)
                }
            }
            else -> {
                val callback = (target as CallbackHolder).callback
                if (error is List<*>) {
                    if (error.size > 1) {
                        ReplyHelpers.sendError(ChannelError(error[0] as String, error[1] as String, error[2] as String?), "X509Certificate", callback)
                    }
                } else {
                    ReplyHelpers.sendChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance'.", "", "X509Certificate", callback)
                }
            }
        }

    }

    /**
     * Kind 11 calls the target's no-argument constructor; every other kind hands the target Class
     * to UnsafeAllocation.allocator. Both paths rethrow failures as RuntimeException.
     */
    override fun construct(): Any? {
        return when (kind) {
            11 -> {
                val constructor = target as Constructor<*>
                try {
                    constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException("Failed to invoke constructor '" + ReflectionUtil.describeConstructor(constructor) + "' with no args", e)
                } catch (e: InvocationTargetException) {
                    // The InvocationTargetException is unwrapped so the attached cause is the
                    // exception thrown inside the constructor body rather than the reflection
                    // wrapper.
                    throw RuntimeException("Failed to invoke constructor '" + ReflectionUtil.describeConstructor(constructor) + "' with no args", e.cause)
                } catch (e: IllegalAccessException) {
                    // Reflection throws this when the constructor is not accessible to the caller;
                    // it is rethrown unchecked with the original attached.
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
            else -> {
                val type = target as Class<*>
                try {
                    UnsafeAllocation.allocator.allocate(type)
                } catch (e: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of " + type + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e
                    )
                }
            }
        }

    }

    /**
     * Returns a label string for the completer; kinds 14 and 15 only store the completer in a
     * field of the target and resolve nothing here.
     */
    override fun completeFuture(value: FutureCompleter?): Any? {
        return when (kind) {
            14 -> {
                val surface = target as SettableSurface
                surface.completer = value
                "SettableFuture hashCode: " + surface.hashCode()
            }
            15 -> {
                val output = target as SurfaceOutputHandle
                output.closeCompleter = value
                "SurfaceOutputImpl close future complete"
            }
            18 -> {
                val holder = target as SessionConfigHolder
                // The completer must be non-null here; a null value throws NullPointerException
                // before any tag or callback is registered.
                val hash = value!!.hashCode()
                // The tag value is the completer's hash, the same number formatted in hex into the
                // returned label, e.g. hash 255 yields
                // "androidx.camera.video.VideoCapture.streamUpdate[0xff]".
                holder.builder.tagBundle.tags.put("androidx.camera.video.VideoCapture.streamUpdate", hash)
                // The flag is shared by the repeating callback and the cancellation task, both
                // built on the same holder; the cancellation listener uses the direct executor, so
                // it runs on the thread that cancels or completes the completer.
                val flag = AtomicBoolean(false)
                val task = StreamUpdateCallback(flag, value, holder)
                value.addCancellationListener(CancellationTask(
                    flag,
                    holder,
                    task,
                    12
                ), MoreExecutors.directExecutor())
                holder.builder.addRepeatingCallback(task)
                String.format(
                    "%s[0x%x]",
                    "androidx.camera.video.VideoCapture.streamUpdate",
                    value.hashCode()
                )
            }
            19 -> {
                val source = target as AudioSourceHolder
                // Release work is posted to the audio source's own executor instead of running on
                // the caller's thread; the completer travels inside the PendingTask.
                source.executor.execute(PendingTask(source, value, 12))
                "AudioSource-release"
            }
            26 -> {
                val task = target as PreCaptureTask
                // The completer goes to the precapture trigger, and triggered is set right after
                // the call, before that trigger's outcome is known.
                task.control.focusControl.triggerAePrecapture(value)
                task.state.triggered = true
                "AePreCapture"
            }
            27 -> {
                val locker = target as Locker
                // finishCapture runs first and the completer is then resolved with null
                // synchronously; a null completer throws only after finishCapture has already run.
                locker.control.captureControl.finishCapture()
                value!!.set(null)
                "invokePostCaptureFuture"
            }
            else -> {
                // Every kind not listed above submits a still-capture request that carries the
                // completer.
                val submitter = target as StillCaptureSubmitter
                submitter.submit(StillCaptureRequest(0, value))
                "submitStillCapture"
            }
        }

    }

    /**
     * The message's first element is the instance identifier, and the registry is reached through
     * api.owner.target. Success replies [null]; failure replies a three-element error list. Kind 5
     * registers the process-wide WebStorage instance, every other kind a new ClientCallback
     * wrapping the api.
     */
    override fun replyWithResult(message: Any?, callback: MessageReply) {
        when (kind) {
            5 -> {
                val api = target as StorageApi
                // This cast sits outside the try, so a message that is not a List, or whose first
                // element is not a Long, throws to the caller and no reply is sent.
                val id = (message as List<*>)[0] as Long
                val response = try {
                    val registry = api.owner.target as InstanceRegistry
                    registry.addHostInstance(id, WebStorage.getInstance())
                    listOf<Any?>(null)
                } catch (e: Throwable) {
                    // A ChannelError keeps its own code, message and details; any other throwable
                    // is described by simple class name, toString, and its cause plus stack trace,
                    // e.g. an IllegalStateException gets code "IllegalStateException".
                    if (e is ChannelError) {
                        listOf<Any?>(
                            e.code,
                            e.errorMessage,
                            e.details,
                        )
                    } else {
                        listOf<Any?>(
                            e.javaClass.simpleName,
                            e.toString(),
                            "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(
                                e
                            )
                        )
                    }
                }

                callback.reply(response)
            }
            else -> {
                val api = target as ClientApi
                val id = (message as List<*>)[0] as Long
                val response = try {
                    val registry = api.owner.target as InstanceRegistry
                    registry.addHostInstance(id, ClientCallback(api))
                    listOf<Any?>(null)
                } catch (e: Throwable) {
                    if (e is ChannelError) {
                        listOf<Any?>(
                            e.code,
                            e.errorMessage,
                            e.details,
                        )
                    } else {
                        listOf<Any?>(
                            e.javaClass.simpleName,
                            e.toString(),
                            "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(
                                e
                            )
                        )
                    }
                }

                callback.reply(response)
            }
        }

    }

    /**
     * Kind 17 delegates to the stage; every other kind treats input as a flag, and only true
     * registers a capture-result wait, while null or false returns an already-completed null
     * future.
     */
    override fun apply(input: Any?): PendingFuture {
        return when (kind) {
            17 -> {
                val stage = target as FutureStage
                stage.start(input)
            }
            else -> {
                val pipeline = target as CapturePipeline
                val enabled = input as Boolean?
                if (true == enabled) {
                    val timeoutNanos = pipeline.timeoutNanos
                    val scheduler = pipeline.scheduler
                    val control = pipeline.cameraControl
                    val check = ResultCheck(25)
                    // Conversion truncates toward zero, e.g. 1_500_000 ns becomes 1 ms and
                    // anything under a millisecond becomes 0.
                    val millis = TimeUnit.NANOSECONDS.toMillis(timeoutNanos)
                    val listener = ResultListener(check)
                    // The listener is added before the removal task is attached, so it is always
                    // removed on the control's executor once the listener future's delegate
                    // completes, whatever its outcome.
                    control.addResultListener(listener)
                    val task = RemoveListenerTask(control, listener, 6)
                    val executor = control.executor
                    val listenerFuture = listener.future
                    listenerFuture.delegate.addListener(task, executor)
                    // The caller receives the listener future wrapped in a TimeoutGuard built with
                    // the scheduler and the millisecond timeout.
                    FutureAdapter.getFuture(TimeoutGuard(listenerFuture, scheduler, millis, 1))
                } else {
                    DoneFuture.NULL_RESULT
                }
            }
        }

    }

    override fun transform(timestamp: Any?): Any? {
        // A null timestamp is passed through as a null Long; any non-Long input throws
        // ClassCastException.
        return (target as TimestampSource).lookup(timestamp as Long?)
    }


}

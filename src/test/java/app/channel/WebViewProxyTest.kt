/*
 * Tests the webview proxy paths of PigeonChannelHandler. Replies to pigeon_newInstance sends must
 * reach the held callback as ChannelError failures. New-instance messages from the Dart side must
 * add a host instance under the given id and reply with a list.
 */
package app.channel

import android.webkit.WebStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import webviewproxy.CallbackHolder
import webviewproxy.InstanceRegistry

@RunWith(RobolectricTestRunner::class)
class WebViewProxyTest {
    private val results = ArrayList<Result<Unit>>()
    private val callback: (Result<Unit>) -> Unit = { results.add(it) }

    private fun sentErrors() = results.map { (it.exceptionOrNull() as ChannelError).let { e -> listOf(e.code, e.errorMessage, e.details) } }

    @Test
    fun newInstanceRepliesReachTheHeldCallback() {
        for ((handler, apiName) in listOf(
            PigeonChannelHandler(ProxyReply(callback), 0) to "WebResourceError",
            PigeonChannelHandler(CallbackHolder(callback), 1) to "WebResourceRequest"
        )) {
            results.clear()
            // Of the three replies, only the three-item list and the null reply are expected to
            // give errors. sentErrors casts every result's exception to ChannelError, so the
            // one-element list must add nothing to results.
            handler.onNewInstanceReply(listOf("code", "message", "details"))
            handler.onNewInstanceReply(listOf<Any?>(null))
            handler.onNewInstanceReply(null)
            // The message names the API's own pigeon_newInstance channel, so it differs per
            // handler.
            val unreachable = "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.$apiName.pigeon_newInstance'."
            assertEquals(listOf(listOf("code", "message", "details"), listOf("channel-error", unreachable, "")), sentErrors())
        }
    }

    @Test
    fun newInstancesLandUnderTheirIds() {
        val registry = InstanceRegistry()
        val replies = ArrayList<Any?>()
        val clientApi = ClientApi(ApiOwner(registry))
        // Kind 5 makes a WebStorage and kind 8 a ClientCallback bound to the client API. Each
        // replies with a one-element list holding null.
        PigeonChannelHandler(StorageApi(ApiOwner(registry)), 5).replyWithResult(listOf(7L), replies::add)
        PigeonChannelHandler(clientApi, 8).replyWithResult(listOf(8L), replies::add)
        assertTrue(registry.instances[7L] is WebStorage)
        assertSame(clientApi, (registry.instances[8L] as ClientCallback).api)
        assertEquals(listOf(listOf(null), listOf(null)), replies)
    }

    @Test
    fun registryFailuresReplyAsErrorLists() {
        // A var, so the overriding registry throws whichever failure is current when each handler
        // runs.
        var failure: Throwable = ChannelError("taken", "id 7 is taken", 7L)
        val owner = ApiOwner(object : InstanceRegistry() {
            override fun addHostInstance(id: Long, instance: Any) = throw failure
        })
        val replies = ArrayList<Any?>()
        PigeonChannelHandler(StorageApi(owner), 5).replyWithResult(listOf(7L), replies::add)
        failure = IllegalStateException("closed")
        PigeonChannelHandler(ClientApi(owner), 8).replyWithResult(listOf(7L), replies::add)
        // A ChannelError is replied with its own code, message and details. Any other throwable
        // gives its simple class name, its toString, and a text that starts with its cause and
        // stack trace.
        assertEquals(listOf("taken", "id 7 is taken", 7L), replies[0])
        val other = replies[1] as List<*>
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: closed"), other.take(2))
        assertTrue((other[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException: closed"))
    }
}

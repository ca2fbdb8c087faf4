// Stand-in for the Flutter engine's side of a method channel: a channel by name takes a handler, and
// the Dart side's send of a call by name reaches that handler and gives back the reply.
package messaging

import results.PendingResult

class MethodChannel(private val name: String) {
    fun setMethodCallHandler(handler: CallHandler) {
        handlers[name] = handler
    }

    companion object {
        private val handlers = HashMap<String, CallHandler>()

        /** The Dart side: sends [method] on the channel [name]; the reply keeps what it is answered. */
        @JvmStatic
        fun send(name: String, method: String?): PendingResult {
            val reply = PendingResult()
            // No handler throws here; Flutter instead reports MissingPluginException to the Dart
            // caller.
            handlers.getValue(name).onMethodCall(ChannelCall(method), reply)
            return reply
        }
    }
}

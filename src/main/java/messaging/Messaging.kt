/*
 * Interfaces for the message paths: a method call answered through CallResult, a raw channel
 * message answered through MessageReply, and the hook that takes replies to sends to the Dart
 * side.
 */
package messaging

import callbacks.MessageReply

/** Takes the reply to a message sent to the Dart side. */
interface ChannelReply {
    fun onNewInstanceReply(error: Any?)
}

/** Handles a message from the Dart side and sends the reply through [MessageReply]. */
interface ChannelMessageHandler {
    fun replyWithResult(message: Any?, callback: MessageReply)
}

interface CallHandler {
    fun onMethodCall(call: ChannelCall, result: CallResult)
}

/** A call from the Dart side: the name of the method it asks for. */
class ChannelCall(@JvmField val method: String?)

/** The answer to one call, handed to its [CallHandler]. */
interface CallResult {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)

    fun notImplemented()
}

/*
 * A single-method callback, so callers can pass a lambda or a method reference.
 */
package callbacks

/** Sends the reply back to the Dart side. */
fun interface MessageReply {
    fun reply(reply: Any?)
}

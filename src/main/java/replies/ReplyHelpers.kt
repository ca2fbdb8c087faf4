/*
 * Wraps a code, message and details in a ChannelError and passes it to the callback as a failed
 * Result, synchronously on the caller's thread.
 */
package replies

import app.channel.ChannelError

object ReplyHelpers {
    /** Hands [callback] a failure carrying [error]; [apiName] names the API that replies. */
    @JvmStatic
    fun sendError(error: ChannelError, apiName: String, callback: (Result<Unit>) -> Unit) {
        callback(Result.failure(error))
    }

    @JvmStatic
    fun sendChannelError(code: String, message: String?, details: Any?, apiName: String, callback: (Result<Unit>) -> Unit) {
        sendError(ChannelError(code, message, details), apiName, callback)
    }
}

// Stand-in for the Flutter engine's reply to one method call: it keeps what it was answered, also
// when the answer comes after the call has returned.
package results

import messaging.CallResult

/**
 * A repeated answer overwrites the earlier one; Flutter's engine throws IllegalStateException once
 * a reply was submitted.
 */
class PendingResult : CallResult {
    /** "success", "error" or "notImplemented"; null while no answer has come. */
    var outcome: String? = null
        private set
    var value: Any? = null
        private set
    var errorCode: String? = null
        private set
    var errorMessage: String? = null
        private set

    override fun success(result: Any?) {
        outcome = "success"
        value = result
    }

    override fun error(code: String, message: String?, details: Any?) {
        outcome = "error"
        errorCode = code
        errorMessage = message
        value = details
    }

    override fun notImplemented() {
        outcome = "notImplemented"
    }

    override fun toString() = if (outcome == "error") "error $errorCode: $errorMessage ($value)" else "$outcome $value"
}

// Stand-in for the camera hardware's focus and capture controls: where a camera would be driven,
// each keeps what it was asked, for the camera to answer later.
package capture

import futures.FutureCompleter

class FocusControl {
    @JvmField
    val precaptureCompleters = ArrayList<FutureCompleter?>()

    fun triggerAePrecapture(completer: FutureCompleter?) {
        precaptureCompleters.add(completer)
    }
}

class CaptureControl {
    var finishedCaptures = 0
        private set

    fun finishCapture() {
        finishedCaptures++
    }
}

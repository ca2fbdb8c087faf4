// Stand-in for the camera hardware's still capture: it keeps each request submitted, for the camera
// to answer later through the request's completer.
package cameracore

import capture.StillCaptureRequest

class StillCaptureSubmitter {
    @JvmField
    val requests = ArrayList<StillCaptureRequest>()

    fun submit(request: StillCaptureRequest) {
        requests.add(request)
    }
}

package org.apache.tika.pipes.async

import capture.CameraControl
import capture.ResultListener

/** Kind 6: takes the listener off the camera control. */
class b_2(private val control: CameraControl, private val listener: ResultListener, @JvmField val kind: Int) : Runnable {
    override fun run() {
        control.removeResultListener(listener)
    }
}

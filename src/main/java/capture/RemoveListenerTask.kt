/*
 * A Runnable that unsubscribes a result listener; removing one that is not registered does
 * nothing.
 */
package capture

/** Kind 6: takes the listener off the camera control. */
class RemoveListenerTask(private val control: CameraControl, private val listener: ResultListener, @JvmField val kind: Int) : Runnable {
    override fun run() {
        control.removeResultListener(listener)
    }
}

/*
 * Drives MainActivity's method channel under Robolectric. Each test sends a method name and
 * compares the reply's text from PendingResult.toString. attachDevice sets a UsbDevice's private
 * fields by reflection and registers it with the shadow UsbManager, together with whether
 * permission is held.
 */
package com.uwata.app

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import messaging.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val usbManager = activity.getSystemService(Context.USB_SERVICE) as UsbManager

    private fun send(method: String?) = MethodChannel.send(MainActivity.CHANNEL, method)

    private fun attachDevice(productName: String?, hasPermission: Boolean) {
        val device = Shadow.newInstanceOf(UsbDevice::class.java)
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002")
        ReflectionHelpers.setField(device, "mProductName", productName)
        ReflectionHelpers.setField(device, "mProductId", 34)
        shadowOf(usbManager).addOrUpdateUsbDevice(device, hasPermission)
    }

    private fun answerPermission(granted: Boolean) {
        // setPackage keeps the permission broadcast within this app.
        activity.sendBroadcast(
            Intent(activity.usbPermissionAction).setPackage(activity.packageName)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted)
        )
        // Broadcasts are delivered through the main looper, so the receiver runs only once the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun statusWithNoDevice() {
        val reply = send("status")
        println("status: $reply")
        // With no device, name and productId are null and permission is false. The test also
        // expects the reader SDK to be unavailable.
        assertEquals("success {usb=false, name=null, productId=null, hasPermission=false, sdkAvailable=false}", reply.toString())
    }

    @Test
    fun statusNameFallsBackToDeviceName() {
        // A null product name makes status report the device name instead.
        attachDevice(null, true)
        assertEquals(
            "success {usb=true, name=/dev/bus/usb/001/002, productId=34, hasPermission=true, sdkAvailable=false}",
            send("status").toString()
        )
    }

    @Test
    fun requestPermissionWithNoDeviceOrWithPermissionHeld() {
        // With no device the call answers false at once; with permission already held it answers
        // true without asking.
        assertEquals("success false", send("requestPermission").toString())
        attachDevice("MFS100", true)
        assertEquals("success true", send("requestPermission").toString())
    }

    @Test
    fun requestPermissionWaitsForTheSystemAnswer() {
        attachDevice("MFS100", false)
        val first = send("requestPermission")
        // No answer yet: the call waits for the permission broadcast.
        assertEquals("null null", first.toString())
        val second = send("requestPermission")
        // The second request answers the first with false and takes its place as the pending call.
        assertEquals("success false", first.toString())
        answerPermission(true)
        assertEquals("success true", second.toString())
        val third = send("requestPermission")
        // Each broadcast answers only the call pending at that moment.
        answerPermission(false)
        assertEquals("success false", third.toString())
    }

    @Test
    fun verifyAndCaptureNeedTheSdk() {
        for (method in listOf("verify", "capture")) {
            // Without the SDK both methods answer SDK_MISSING with null details.
            assertEquals("error SDK_MISSING: Mantra Android SDK haijawekwa kwenye app hii. (null)", send(method).toString())
        }
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        assertEquals("notImplemented null", send("enroll").toString())
        // An unknown name and a null method name both answer notImplemented.
        assertEquals("notImplemented null", send(null).toString())
    }
}

/*
 * An activity that hands the fingerprint method channel to a handler and listens for this app's
 * USB permission broadcast. That broadcast answers the one requestPermission call left waiting in
 * pendingPermissionResult. onCreate registers both, and onDestroy unregisters the receiver, so
 * broadcasts arrive only between the two.
 */
package com.uwata.app

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import app.channel.PigeonChannelHandler
import messaging.CallResult
import messaging.MethodChannel

/** The program's start: serves the fingerprint reader's method channel. */
class MainActivity : Activity() {
    /** The `requestPermission` call waiting for the user's answer. */
    var pendingPermissionResult: CallResult? = null

    /**
     * The action is prefixed with the package name, and the test builds its broadcast from this
     * same getter.
     */
    val usbPermissionAction: String
        get() = "$packageName.USB_PERMISSION"

    private val permissionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra counts as denied. Clearing the slot after answering leaves a later
            // broadcast nothing to answer.
            pendingPermissionResult?.success(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
            pendingPermissionResult = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MethodChannel(CHANNEL).setMethodCallHandler(PigeonChannelHandler(this, 13))
        val filter = IntentFilter(usbPermissionAction)
        // RECEIVER_NOT_EXPORTED exists from API 33; it limits the receiver to broadcasts from this
        // app and the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(permissionReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(permissionReceiver, filter)
        }
    }

    override fun onDestroy() {
        unregisterReceiver(permissionReceiver)
        super.onDestroy()
    }

    /** The attached USB device, or null. */
    fun findUsbDevice(): UsbDevice? =
        (getSystemService(USB_SERVICE) as UsbManager).deviceList.values.firstOrNull()

    companion object {
        const val CHANNEL = "com.uwata.app/fingerprint"
    }
}

/*
 * Reacts to USB broadcasts for the main activity. A permission reply connects the granted device.
 * A detach closes the open connection, clears the remote directory, session and browser items, and
 * switches to local mode. An attach records the time and enumerates devices again. Both detach and
 * attach set the activity's cancelled flag. Each action is checked in turn against the intent.
 */
package com.lorrolia.otgdisk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.Date;

// To receive USB messages asynchronously, we implement a BroadcastReceiver.
class UsbReceiver extends BroadcastReceiver {
    final MainActivity activity;

    UsbReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(MainActivity.ACTION_USB_PERMISSION)) {

            // A missing extra counts as a denial.
            boolean permission = intent.getBooleanExtra(
                    UsbManager.EXTRA_PERMISSION_GRANTED, false);

            if (!permission) {
                MainActivity.logError("Permission not granted :(");
            } else {
                MainActivity.logDebug("Permission granted");
                // A device is connected only after permission is granted and only when the intent
                // carries one.
                UsbDevice dev = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (dev != null) {
                    activity.connectDevice(dev);
                }
            }
        }

        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
            MainActivity.logDebug("USB Detached!");

            activity.cancelled = true;

            UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null) {
                try {
                    // Only interface 0 is released. Any exception here is printed and ignored, so
                    // the state reset below still runs.
                    UsbInterface intf = device.getInterface(0);
                    activity.usbConnection.releaseInterface(intf);
                    activity.usbConnection.close();
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
            Log.v("USB DETACH", "set root=null");

            activity.remoteDir = null;
            activity.remoteSession = null;
            activity.browser.clearItems();
            activity.setLocalMode(true);
        }


        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            MainActivity.logDebug("USB Attached!");

            try {
                // This blocks the receiver's thread for one second before the attach time is
                // recorded and enumeration runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            activity.lastAttachTime = (new Date()).getTime();

            activity.cancelled = true;

            UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Enumeration is skipped when the intent carries no device.
            if (device != null) {
                activity.enumerateDevices();
            }
        }
    }
}

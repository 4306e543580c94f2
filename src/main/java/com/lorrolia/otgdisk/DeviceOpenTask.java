/*
 * Opens a USB mass-storage device on a background thread. It wraps the interface in a block
 * device, initializes it and mounts a volume. It then points the browser and the web server at the
 * volume's root and reports success or failure to the activity's handler. Those handler messages
 * are the only path back to the UI thread.
 */
package com.lorrolia.otgdisk;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.os.Bundle;
import android.os.Message;

import app.iso.image.IsoVolume;
import app.iso.naming.VolumeFactory;

import java.io.IOException;

class DeviceOpenTask implements Runnable{
	final MainActivity browser;
	private final UsbInterface usbInterface;
	private final UsbDevice usbDevice;
	DeviceOpenTask(MainActivity browser,
			UsbInterface usbInterface,
			UsbDevice usbDevice) {
		this.browser = browser;
		this.usbInterface = usbInterface;
		this.usbDevice = usbDevice;
		
	}
	
	@Override
	public void run() {
		UsbMassStorage usm = new UsbMassStorage(usbInterface, 0,
				browser.usbConnection,usbDevice);
		browser.session = new UsbBlockDevice(usm);
		try {
			// A failed initialize is only logged. Mounting is still tried, and any error there
			// posts the failure message.
			MainActivity.logDebug("Sectorsize:" + browser.session.initialize());

		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (browser.session.partitionType == 0x07){ //NTFS mode
				MainActivity.logDebug("Start parsing NTFS");
				browser.remoteSession = new IsoVolume(browser.session, true);
				MainActivity.logDebug("End parsing NTFS");
			} else {
				browser.remoteSession = VolumeFactory.open(browser.session, false);
			}
			
			browser.remoteDir = browser.remoteSession.getRoot();
			browser.browser.rootDir = browser.remoteDir;

			MainActivity.logDebug("Start httpd");
			// The web server is a static field shared across instances: it is started once, and
			// later opens only repoint its root.
			if (MainActivity.httpd == null) {
				MainActivity.httpd = WebServer.startWebserver(browser.remoteDir);
			} else {
				MainActivity.httpd.rootDir = browser.remoteDir;
			}
			
			MainActivity.logDebug("Start httpd complete");

			// Reset to the root so browsing starts at the top of the new volume.
			browser.browser.currentPath = "/";
			Message msg = new Message();
			msg.what = 1; // Open complete
			browser.messageHandler.sendMessage(msg);

		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 4; // Open Failed
			Bundle b = new Bundle();
			b.putString("msg",
					"Drive can not be open, please check if the file system of USB drive is FAT32 or NTFS!!!");
			msg.setData(b);
			browser.messageHandler.sendMessage(msg);
			e.printStackTrace();
		}
		
	}
	
}

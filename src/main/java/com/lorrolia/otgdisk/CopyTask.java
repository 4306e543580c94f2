/*
 * Background worker that copies the chosen names one at a time: to the USB drive in local mode, to
 * the phone otherwise. Afterwards it closes the USB volume, posts message 2 to the activity's
 * handler and releases the wake lock.
 */
package com.lorrolia.otgdisk;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.Vector;

class CopyTask implements Runnable{
	final ActionModeCallback owner;
	private final Vector files;
	
	CopyTask(ActionModeCallback owner, Vector files) {
		this.owner = owner;
		this.files = files;
	}
	
	@Override
	public void run() {
		Log.v("Download", "Thread Start");
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(owner.browser);
		// The target folder for copies to the phone, read from the "welcome_message" preference;
		// it is empty if never set.
		String targetDirSetting = pref.getString("welcome_message", "");
		MainActivity.logDebug("Download Start!!!");
		for(int i = 0; i< files.size();i++){
			
			// Cancellation is checked only between files, so a file already being copied finishes
			// first.
			if (owner.browser.cancelled)
				break;
			String file =  (String) files.get(i);
			Log.v("Download", "Download Start:" + file);
			if (owner.browser.browser.localMode) {
				try {
					String path = Environment
							.getExternalStorageDirectory()
							.getAbsolutePath();
					
					// Phone to USB: the source is external storage plus rootPath, and the target
					// is "/download" on the drive.
					owner.browser.copyFileToUsb(path
							+ owner.browser.browser.rootPath, "/download",
							file);
					owner.browser.remoteSession.close();
				} catch (IOException e) {
					// A failed copy is only logged, and the loop moves on to the next name.
					e.printStackTrace();
				}
			} else {
				owner.browser.copyFileToLocal(owner.browser.browser.currentPath, targetDirSetting, file);
			}
		}
		try {
			owner.browser.remoteSession.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = 2; // Download complete 
		owner.browser.messageHandler.sendMessage(msg);
		MainActivity.logDebug("Download End!!!");
		owner.browser.setWakeLockHeld(false);
	}
	
}

/*
 * Handles OK on the write-to-USB caution dialog by storing true under "allow_write_usb". The
 * action mode stays open, and download must be tapped again.
 */
package com.lorrolia.otgdisk;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class AllowWriteOkListener implements DialogInterface.OnClickListener{
	
	final ActionModeCallback owner;
	private final SharedPreferences preferences;
	AllowWriteOkListener(ActionModeCallback owner, SharedPreferences pref) {
		this.owner = owner;
		this.preferences = pref;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		preferences.edit().putBoolean("allow_write_usb", true).apply();
	}
	
}

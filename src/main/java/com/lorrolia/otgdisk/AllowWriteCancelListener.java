/*
 * Handles Cancel on the write-to-USB caution dialog: it stores false under "allow_write_usb" and
 * finishes the action mode, so the caution shows again on the next download tap.
 */
package com.lorrolia.otgdisk;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ActionMode;

class AllowWriteCancelListener implements DialogInterface.OnClickListener{
	
	final ActionModeCallback owner;
	private final SharedPreferences preferences;
	private final ActionMode mode;
	AllowWriteCancelListener(ActionModeCallback owner, SharedPreferences pref, ActionMode mode) {
		this.owner = owner;
		this.preferences = pref;
		this.mode = mode;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		preferences.edit().putBoolean("allow_write_usb", false).apply();
		mode.finish();
	}
	
}

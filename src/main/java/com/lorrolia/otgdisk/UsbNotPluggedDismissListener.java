/*
 * Dismiss button for the plug-in-USB dialog. It is empty because the action mode was finished as
 * soon as the dialog was shown.
 */
package com.lorrolia.otgdisk;

import android.content.DialogInterface;

class UsbNotPluggedDismissListener implements DialogInterface.OnClickListener{
	final ActionModeCallback owner;
	
	UsbNotPluggedDismissListener(ActionModeCallback modeCallback) {
		this.owner = modeCallback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}

/*
 * Dismiss button for the FAT-only dialog. The click needs no work because the action mode was
 * already finished when the dialog was shown.
 */
package com.lorrolia.otgdisk;

import android.content.DialogInterface;

class FatOnlyDismissListener implements DialogInterface.OnClickListener{
	final ActionModeCallback owner;
	FatOnlyDismissListener(ActionModeCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
}

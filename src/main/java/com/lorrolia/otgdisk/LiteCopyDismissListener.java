/*
 * Dismiss button for the lite-version copy-to-USB dialog. No work is needed because the action
 * mode was finished right after the dialog was shown.
 */
package com.lorrolia.otgdisk;

import android.content.DialogInterface;

class LiteCopyDismissListener implements DialogInterface.OnClickListener{
	final ActionModeCallback owner;
	
	LiteCopyDismissListener(ActionModeCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
}

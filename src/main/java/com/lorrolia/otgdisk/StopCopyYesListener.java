/*
 * Answers Yes by setting the shared cancel flag. CopyTask checks it before each next file, so the
 * current file still finishes.
 */
package com.lorrolia.otgdisk;

import android.content.DialogInterface;

class StopCopyYesListener implements DialogInterface.OnClickListener{
	final StopCopyCancelListener owner;
	
	StopCopyYesListener(StopCopyCancelListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.browser.cancelled = true;
	}
	
}

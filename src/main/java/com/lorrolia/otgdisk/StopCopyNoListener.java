/*
 * Answers No to stopping the copy by showing again the progress dialog that the cancel dismissed;
 * the copy keeps running.
 */
package com.lorrolia.otgdisk;

import android.content.DialogInterface;

class StopCopyNoListener implements DialogInterface.OnClickListener{
	final StopCopyCancelListener owner;
	
	StopCopyNoListener(StopCopyCancelListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.browser.progressDialog.show();
	}
}

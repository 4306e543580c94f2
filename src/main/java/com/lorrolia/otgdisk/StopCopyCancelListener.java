/*
 * Runs when the copy progress dialog is cancelled and asks whether to stop the copy. Yes sets the
 * activity's cancel flag, and No shows the progress dialog again.
 */
package com.lorrolia.otgdisk;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lorrolia.otgdiskpro.R;

class StopCopyCancelListener implements DialogInterface.OnCancelListener
	{
	final ActionModeCallback owner;
	
	StopCopyCancelListener(ActionModeCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				owner.browser);
		builder.setTitle(owner.browser
				.getResString(R.string.if_stop_copy));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// Not cancelable, so the user must choose Yes or No.
		builder.setCancelable(false);
		builder.setPositiveButton(
				owner.browser
				.getResString(R.string.yes), new StopCopyYesListener(this));
		builder.setNegativeButton(
				owner.browser.getResString(R.string.no), new StopCopyNoListener(this));
		builder.show();

	}
	
}

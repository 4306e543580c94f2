/*
 * Hands the picker's current folder to its callback when the positive button is pressed. With no
 * callback, the press only closes the dialog.
 */
package com.lorrolia.otgdisk;

import android.content.DialogInterface;

class ConfirmClickListener implements  DialogInterface.OnClickListener
{
	final FolderPickerDialog picker;
	ConfirmClickListener(final FolderPickerDialog picker)
	{
		this.picker = picker;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		if (picker.listener != null) 
		{
			picker.listener.onPathChosen(this.picker.currentPath);
		}
	}
}

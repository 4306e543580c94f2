/*
 * Handles the Back key in the folder picker. While the picker is below its root folder, the key
 * moves up one level, refreshes the list and is consumed.
 */
package com.lorrolia.otgdisk;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.File;

class BackKeyListener implements DialogInterface.OnKeyListener
{
	final FolderPickerDialog picker;
	BackKeyListener(final FolderPickerDialog picker)
	{
		this.picker = picker;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int key, KeyEvent ke) 
	{
		boolean ret = false;
		// Only key-down is acted on, so one press moves up once and not twice.
		if (key == KeyEvent.KEYCODE_BACK
				&& ke.getAction() == KeyEvent.ACTION_DOWN) {
			// At the root it returns false and leaves the key to the dialog, which is built
			// non-cancelable.
			if (!this.picker.currentPath.equals(this.picker.rootPath)) {
				File file = new File(this.picker.currentPath);
				this.picker.currentPath = file.getParent();
				this.picker.reloadEntries();
				ret = true;
			}
		}
		return ret;
	}
}

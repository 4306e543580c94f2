/*
 * Handles a tap on a folder in the picker list. ".." moves currentPath to its parent, any other
 * name is appended as a subfolder, and the list is then reloaded.
 */
package com.lorrolia.otgdisk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.io.File;

class FolderItemClickListener implements  DialogInterface.OnClickListener
{
	final FolderPickerDialog picker;
	FolderItemClickListener(final FolderPickerDialog picker)
	{
		this.picker = picker;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int position) 
	{
		AlertDialog alertDialog = (AlertDialog) dialog;
		ListView listView = alertDialog.getListView();
		// The tapped text is read from the dialog's own adapter, which holds the names produced by
		// listFolders.
		String dir = listView.getAdapter().getItem(position)
				.toString();
		if (dir.equals("..")) {
			File file = new File(this.picker.currentPath);
			this.picker.currentPath = file.getParent();
		} else {
			this.picker.currentPath += "/" + dir;
		}
		this.picker.reloadEntries();
	}	
}

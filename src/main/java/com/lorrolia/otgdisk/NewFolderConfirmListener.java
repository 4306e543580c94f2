/*
 * Creates the typed folder inside the picker's current folder and, if that succeeds, moves the
 * picker into it; otherwise it shows a short failure toast.
 */
package com.lorrolia.otgdisk;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class NewFolderConfirmListener implements DialogInterface.OnClickListener
{
	final NewFolderClickListener owner;
	private final EditText nameInput;

	NewFolderConfirmListener(final NewFolderClickListener owner, final EditText nameInput)
	{
		this.owner = owner;
		this.nameInput = nameInput;
	}
	
	@Override
	public void onClick(DialogInterface dialog,int which) 
	{
		String name = nameInput.getText().toString();
		String path = this.owner.picker.currentPath + "/" + name;
		// With current folder "/x" and the name "new", "/x/new" is created and becomes
		// currentPath. A name that already exists there gives the toast instead.
		if (this.owner.picker.createDirectory(path)) 
		{
			this.owner.picker.currentPath += "/" + name;
			this.owner.picker.reloadEntries();
		}
		else 
		{
			Toast.makeText(this.owner.picker.context,
					"Failed to create '" + name + "' folder",
					Toast.LENGTH_SHORT).show();
		}
	}
}

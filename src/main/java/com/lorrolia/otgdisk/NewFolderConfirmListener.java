package com.lorrolia.otgdisk;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Creates the named folder inside the current one and moves into it on success.
 */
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
		Editable value = nameInput.getText();
		String ret = value.toString();
		// The name is used as typed. An empty name gives currentPath plus "/", which File treats
		// as the existing current folder, so creation fails and the toast shows.
		String str = this.owner.picker.currentPath + "/" + ret;
		if (this.owner.picker.createDirectory(str)) 
		{
			this.owner.picker.currentPath += "/" + ret;
			this.owner.picker.reloadEntries();
		}
		else 
		{
			Toast.makeText(this.owner.picker.context,
					"Failed to create '" + ret + "' folder",
					Toast.LENGTH_SHORT).show();
		}
	}
}

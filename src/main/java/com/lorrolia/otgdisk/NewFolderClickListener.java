/*
 * Opens a second dialog with a text field when the picker's New folder button is pressed. On OK,
 * NewFolderConfirmListener receives the typed name; Cancel does nothing.
 */
package com.lorrolia.otgdisk;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class NewFolderClickListener implements View.OnClickListener
{
	final FolderPickerDialog picker;
    NewFolderClickListener(FolderPickerDialog picker)
	{
		this.picker = picker;
	}
	
	@Override
	public void onClick(View view) 
	{
		final EditText input = new EditText(this.picker.context);
		AlertDialog.Builder alert = new AlertDialog.Builder(this.picker.context);
		alert.setTitle("New folder name")
		.setView(input)
		.setPositiveButton("OK", new NewFolderConfirmListener(this,input))
		.setNegativeButton("Cancel", null).show();
	}	

}

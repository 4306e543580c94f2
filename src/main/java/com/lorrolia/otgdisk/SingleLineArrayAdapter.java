package com.lorrolia.otgdisk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ArrayAdapter whose TextViews wrap their content height and are not ellipsized.
 */
class SingleLineArrayAdapter extends ArrayAdapter
{
	final FolderPickerDialog dialog;

	SingleLineArrayAdapter(FolderPickerDialog picker, Context context, int resource, int textViewResourceId, List objects)
	{
		super(context, resource, textViewResourceId, objects);
		dialog = picker;
	}

	/**
	 * Each row wraps its content height, so it grows to fit its text instead of keeping the
	 * layout's fixed height.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		convertView = super.getView(position, convertView, parent);

		// Rows that are not TextViews are returned unchanged.
		if (convertView instanceof TextView)
		{
			TextView tv = (TextView) convertView;
			tv.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			tv.setEllipsize(null);
		}

		return convertView;
	}
}

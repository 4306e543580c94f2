package com.lorrolia.otgdisk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ArrayAdapter whose TextViews wrap their content height and are not ellipsized.
 */
class SingleLineArrayAdapter extends ArrayAdapter
{
	final FolderPickerDialog dialog;

	SingleLineArrayAdapter(FolderPickerDialog paramFolderPickerDialog, Context paramContext, int paramInt1, int paramInt2, List paramList)
	{
		super(paramContext, paramInt1, paramInt2, paramList);
		dialog = paramFolderPickerDialog;
	}

	/**
	 * -2 is LayoutParams.WRAP_CONTENT, so each row grows to fit its text instead of keeping the
	 * layout's fixed height.
	 */
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	{
		paramView = super.getView(paramInt, paramView, paramViewGroup);

		// Rows that are not TextViews are returned unchanged.
		if (paramView instanceof TextView)
		{
			TextView tv = (TextView) paramView;
			tv.getLayoutParams().height = -2;
			tv.setEllipsize(null);
		}

		return paramView;
	}
}

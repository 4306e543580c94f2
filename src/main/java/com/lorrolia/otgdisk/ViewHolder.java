/*
 * Caches one list row's name, size and icon views; FileListAdapter.getView stores it as the row's
 * tag.
 */
package com.lorrolia.otgdisk;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
	TextView  nameView;
	TextView  sizeView;
    ImageView iconView;
}

/*
 * Builds each drawer row from two parallel arrays: the title and the icon resource at the same
 * index.
 */
package com.lorrolia.otgdisk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolia.otgdiskpro.R;

class DrawerMenuAdapter extends ArrayAdapter {
	private String[] titles;
	private int[]    icons;
	private Activity activity;
	
	public DrawerMenuAdapter(Activity context, String[] title,int[] icons) {
		super(context, R.layout.drawer_menu_item, title);
		this.activity = context;
		this.titles = title;
		this.icons = icons;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// A new row is inflated on every call; the passed view is not reused.
		View rowView= inflater.inflate(R.layout.drawer_menu_item, null, true);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.item);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
		
		// icons must hold at least as many entries as titles, or later rows throw
		// ArrayIndexOutOfBoundsException.
		txtTitle.setText(titles[position]);
		imageView.setImageResource(icons[position]);
		
		return rowView;
	}
}

/*
 * Forwards each click on a drawer list row to the main activity, which selects the drawer entry at
 * that row position.
 */
package com.lorrolia.otgdisk;

import android.view.View;
import android.widget.AdapterView;

/* When a drawer item is clicked */
class DirectoryItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    DirectoryItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void onItemClick(AdapterView parent, View view,
                            int position, long id) {
        // Only the row position is passed on; the row view and id are ignored.
        activity.selectDrawerItem(position);
    }
}

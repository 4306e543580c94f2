package com.lorrolia.otgdisk;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.lorrolia.otgdiskpro.R;

/* Drawer toggle that updates the action bar title and the options menu */
class DrawerToggle extends ActionBarDrawerToggle {
    final MainActivity activity;

    /**
     * activity is used for titles and menus. mActivity and the resources go to the base toggle.
     */
    DrawerToggle(MainActivity activity, Activity mActivity, DrawerLayout mDrawerLayout, int drawer_shadow, int string, int string1) {
        super(mActivity, mDrawerLayout, drawer_shadow, string, string1);
        this.activity = activity;
    }

    /**
     * Only rebuilds the options menu.
     */
    @Override
    public void onDrawerOpened(View view) {
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // A value of -1 or less means nothing is selected and the app name is shown. Otherwise it
        // must be a valid index into sourceLabels.
        if (activity.selectedDrawerItem > -1) {
            activity.getActionBar().setTitle(MainActivity.sourceLabels[activity.selectedDrawerItem]);
        } else {
            activity.getActionBar().setTitle(R.string.app_name);
        }

        activity.invalidateOptionsMenu();
    }
}

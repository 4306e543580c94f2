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
     * activity is used for titles and menus. hostActivity and the resources go to the base toggle.
     */
    DrawerToggle(MainActivity activity, Activity hostActivity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(hostActivity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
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

package com.lorrolia.otgdisk;

import android.preference.PreferenceManager;
import android.widget.Toast;

    /* This listener is used to get user preferences for the WelcomeDirectory of the app */
class WelcomeDirectoryListener implements PathCallback {
    /**
     * Stores the folder chosen in the picker under the key SettingsFragment reads.
     */
    final SettingsFragment fragment;
    WelcomeDirectoryListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onPathChosen(String path) {
        Toast.makeText(fragment.getActivity(), "Chosen directory: " + path, Toast.LENGTH_LONG).show();
        // commit() writes synchronously, so the next picker opened sees the new path.
        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putString("welcome_message", path).commit();
    }
}

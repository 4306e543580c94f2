/*
 * Shows the app's preference screen, loaded from an XML resource. Clicks on the "welcome_message"
 * preference open a folder picker instead of the default handling. The picker starts at the path
 * currently stored under that key, and the listener it is given writes the chosen path back to the
 * same key.
 */
package com.lorrolia.otgdisk;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.lorrolia.otgdiskpro.R;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Call super :
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource :
        addPreferencesFromResource(R.xml.pref);

    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        if (preference.getKey().equals("welcome_message")) {
            FolderPickerDialog dialog = new FolderPickerDialog(getActivity(), new WelcomeDirectoryListener(this));
            dialog.setAllowNewFolder(true);
            // New folders may be created from the picker.
            dialog.show(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("welcome_message", ""));
            return false;
        }

        // Every other preference falls through to the standard handling.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }


}

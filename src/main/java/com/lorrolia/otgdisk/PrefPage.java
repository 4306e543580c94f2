/*
 * Activity whose whole content is SettingsFragment, shown under the title "System Setting".
 */
package com.lorrolia.otgdisk;

import android.app.Activity;
import android.os.Bundle;

public class PrefPage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("System Setting");
		getFragmentManager()
				.beginTransaction()
				.replace(android.R.id.content, new SettingsFragment())
				.commit();
	}
}

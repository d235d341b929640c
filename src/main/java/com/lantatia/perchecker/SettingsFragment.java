/*
 * Shows a preference screen inflated from the setting_xml resource, whose values the framework
 * keeps in the app's default shared preferences.
 */
package com.lantatia.perchecker;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.setting_xml);
    }

}

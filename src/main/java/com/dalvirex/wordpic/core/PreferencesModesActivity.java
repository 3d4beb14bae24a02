package com.dalvirex.wordpic.core;

import android.os.Bundle;
import android.preference.PreferenceScreen;

/**
 * Shows the nested challenge modes screen of the preferences, so that PreferencesActivity's rule
 * of keeping one mode checked runs here as well.
 */
@SuppressWarnings("deprecation")
public class PreferencesModesActivity extends PreferencesActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen((PreferenceScreen) findPreference(getString(R.string.settings_challenge_modes_key)));
    }
}

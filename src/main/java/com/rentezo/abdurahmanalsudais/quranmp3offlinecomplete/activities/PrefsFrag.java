/*
 * Shows the app's settings screen by inflating the preference hierarchy from the prefs_main XML
 * resource, rooted at rootKey when one is given.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.R;

public class PrefsFrag extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs_main, rootKey);
    }

}

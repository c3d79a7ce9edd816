/*
 * Activity that shows PrefsFrag in settings_container.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.R;

/**
 * Hosts PrefsFrag.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // After a recreate, the fragment manager restores PrefsFrag itself, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new PrefsFrag())
                    .commit();
        }
    }
}

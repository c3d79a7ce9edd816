package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Player settings in the default SharedPreferences, under the keys that prefs_main uses. Repeat is
 * kept as a String ("1" none, "2" one, "3" all) because the settings screen edits it with a
 * ListPreference.
 */
public class StorageUtils {
    private static final String KEY_SHUFFLE = "shuffle";
    private static final String KEY_REPEAT = "repeat";
    private static final String KEY_FIRST_LAUNCH = "first_launch";

    private final SharedPreferences prefs;

    public StorageUtils(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getShuffle() {
        return prefs.getBoolean(KEY_SHUFFLE, false);
    }

    public void setShuffle(boolean shuffle) {
        prefs.edit().putBoolean(KEY_SHUFFLE, shuffle).apply();
    }

    public int getRepeat() {
        return Integer.parseInt(prefs.getString(KEY_REPEAT, String.valueOf(Consts.REPEAT_NONE)));
    }

    public void setRepeat(int repeat) {
        prefs.edit().putString(KEY_REPEAT, String.valueOf(repeat)).apply();
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }
}

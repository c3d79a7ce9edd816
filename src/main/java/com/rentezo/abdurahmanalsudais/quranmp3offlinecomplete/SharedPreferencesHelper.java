/*
 * Persists a single SurahItem as Gson JSON under one key of the private last_played preferences
 * file and reads it back. Every save replaces the previous item.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.models.SurahItem;

/**
 * Keeps the last played surah as JSON.
 */
public class SharedPreferencesHelper {
    private static final String PREFS_NAME = "last_played";
    private static final String KEY_MODEL = "model";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public SharedPreferencesHelper(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveModel(SurahItem item) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // getModel right after this already returns the item.
        prefs.edit().putString(KEY_MODEL, gson.toJson(item)).apply();
    }

    /**
     * Returns null when nothing has been saved.
     */
    public SurahItem getModel() {
        String json = prefs.getString(KEY_MODEL, null);
        return json == null ? null : gson.fromJson(json, SurahItem.class);
    }
}

/*
 * Keeps favorites in one SQLite table keyed by file path, with title, description and type stored
 * alongside. isFavorite checks membership, addFavorite inserts or overwrites, removeFavorite
 * deletes, and getFavoriteItems reads the whole table as SurahItems. Each call gets its database
 * from SQLiteOpenHelper, which runs onCreate to make the table on first use.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.models.SurahItem;

import java.util.ArrayList;

/**
 * Favorite surahs, one row per file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "favorites.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVORITES = "favorites";
    private static final String COL_FILE = "file";
    private static final String COL_TITLE = "title";
    private static final String COL_DESCRIPTION = "description";
    private static final String COL_TYPE = "type";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (" + COL_FILE + " TEXT PRIMARY KEY, "
                + COL_TITLE + " TEXT, " + COL_DESCRIPTION + " TEXT, " + COL_TYPE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version bump drops every saved favorite instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
        onCreate(db);
    }

    public boolean isFavorite(String file) {
        Cursor cursor = getReadableDatabase().query(TABLE_FAVORITES, new String[]{COL_FILE},
                COL_FILE + " = ?", new String[]{file}, null, null, null);
        // Because file is the primary key, the count is always 0 or 1.
        boolean favorite = cursor.getCount() > 0;
        cursor.close();
        return favorite;
    }

    public void addFavorite(String file, String title, String description, String type) {
        ContentValues values = new ContentValues();
        values.put(COL_FILE, file);
        values.put(COL_TITLE, title);
        values.put(COL_DESCRIPTION, description);
        values.put(COL_TYPE, type);
        // CONFLICT_REPLACE makes re-adding an existing file overwrite its other columns instead of
        // failing, so adding the same file twice leaves one row.
        getWritableDatabase().insertWithOnConflict(TABLE_FAVORITES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavorite(String file) {
        getWritableDatabase().delete(TABLE_FAVORITES, COL_FILE + " = ?", new String[]{file});
    }

    public ArrayList<SurahItem> getFavoriteItems() {
        ArrayList<SurahItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_FAVORITES,
                new String[]{COL_FILE, COL_DESCRIPTION, COL_TITLE, COL_TYPE},
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            items.add(new SurahItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return items;
    }
}

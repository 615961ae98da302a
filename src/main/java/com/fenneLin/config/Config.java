package com.fenneLin.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.fenneLin.application.MyApplication;

/**
 * Settings in SharedPreferences and the read records, one row a book on the shelf, in SQLite.
 */
public class Config {
    public static class ReaderSec {
        public static boolean iNightmode = false;
    }

    private static SQLiteDatabase database = null;

    private static SharedPreferences getPreferences() {
        return MyApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static int GetInt(String key, int def) {
        return getPreferences().getInt(key, def);
    }

    public static String GetString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = MyApplication.getInstance().openOrCreateDatabase("reader.db", Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS readrecord (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " bookid INTEGER, bookstore INTEGER, name TEXT, author TEXT, filepath TEXT, cover TEXT,"
                    + " chapter INTEGER DEFAULT 0, readtime INTEGER)");
        }
        return database;
    }
}

/*
 * Reads app settings from the private "config" SharedPreferences through static getters. Keeps one
 * lazily opened SQLite database whose readrecord table holds a row per shelf book.
 * getUniqueIdByBid finds a row by bookid and bookstore, and AddReadRecord uses it so a book is not
 * inserted twice. SaveOnlineContents later fills that row's chapter names. Every database call
 * goes through getDatabase, which creates the table the first time it opens.
 */
package com.fenneLin.config;

import android.content.Context;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.record.ReadRecord;

import java.util.List;

/**
 * Settings in SharedPreferences and the read records, one row a book on the shelf, in SQLite.
 */
public class Config {
    public static class ReaderSec {
        /**
         * A global flag, read by PopupDialogBuilder.setButtonColors when it picks button colours.
         */
        public static boolean iNightmode = false;
    }

    /**
     * A single connection shared by all callers, and reopened if it was closed.
     */
    private static SQLiteDatabase database = null;

    private static SharedPreferences getPreferences() {
        return MyApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static int GetInt(String key, int def) {
        return getPreferences().getInt(key, def);
    }

    public static boolean GetBoolean(String key, boolean def) {
        return getPreferences().getBoolean(key, def);
    }

    public static void PutBoolean(String key, boolean value) {
        // apply writes to disk in the background, but the new value can be read back at once.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static String GetString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    /**
     * Synchronized so that two threads cannot open two connections at the same time.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = MyApplication.getInstance().openOrCreateDatabase("reader.db", Context.MODE_PRIVATE, null);
            // IF NOT EXISTS makes running this again on each reopen harmless.
            database.execSQL("CREATE TABLE IF NOT EXISTS readrecord (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " bookid INTEGER, bookstore INTEGER, name TEXT, author TEXT, filepath TEXT, cover TEXT,"
                    + " chapter INTEGER DEFAULT 0, readtime INTEGER, groupid INTEGER, booktype INTEGER, progress REAL,"
                    + " completed INTEGER, hidden INTEGER, filesize TEXT, sourcetype INTEGER, contents TEXT,"
                    + " chaptercount INTEGER)");
        }
        return database;
    }

    /** The record's id of the book, or -1 when it isn't on the shelf; outFlag[0] is 1 for a finished book. */
    public static long getUniqueIdByBid(long bookId, int bookStore, int[] outFlag) {
        Cursor cursor = getDatabase().rawQuery("SELECT id, completed FROM readrecord WHERE bookid = ? AND bookstore = ?",
                new String[] { String.valueOf(bookId), String.valueOf(bookStore) });
        // With no matching row, moveToFirst is false and the id is -1.
        long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        // Column 1 is read only for a found row, since AUTOINCREMENT ids start at 1; with no row
        // the flag is 0.
        outFlag[0] = id > 0 ? cursor.getInt(1) : 0;
        cursor.close();
        return id;
    }

    /** 0 when books from the store go to their own shelf group. */
    public static int AddBookshelfForCmcc() {
        return GetInt("add_bookshelf_for_cmcc", 0);
    }

    /** The shelf group of a book in month packages: the first package's. */
    public static int getBookShelfIdByMonthPkgIds(int[] monthPackageIds) {
        // For example, {5, 8} gives 5, and an empty array gives Integer.MAX_VALUE.
        return monthPackageIds.length > 0 ? monthPackageIds[0] : Integer.MAX_VALUE;
    }

    /**
     * Adds the book to the shelf. Returns {-10, 0, new id}, or {its id, 0, its id} when it is on
     * the shelf already.
     */
    public static long[] AddReadRecord(int index, ReadRecord.ReadRecordParams params, BookMeta.MOnlineBookDetailInfo book) {
        // The completion flag is not needed here, so a throwaway array takes it.
        long id = getUniqueIdByBid(book.bookId, params.bookStore, new int[1]);
        if (id > 0) {
            // If the book already has a row, say with id 12, the result is {12, 0, 12} and nothing
            // is written.
            return new long[] { id, 0, id };
        }
        ContentValues values = new ContentValues();
        values.put("bookid", book.bookId);
        values.put("bookstore", params.bookStore);
        values.put("name", book.bookName);
        values.put("author", book.author);
        values.put("cover", book.coverUrl);
        values.put("filepath", params.filePath);
        // The read time is set to the moment of insertion, in milliseconds.
        values.put("readtime", System.currentTimeMillis());
        values.put("groupid", params.groupId);
        values.put("booktype", params.bookType);
        values.put("progress", params.progress);
        values.put("completed", params.completed);
        values.put("hidden", params.hidden);
        values.put("filesize", params.fileSize);
        values.put("sourcetype", params.sourceType);
        values.put("chaptercount", book.chapterCount);
        // insert returns the new row id, or -1 if it fails, so a failure comes back as {-10, 0,
        // -1}.
        return new long[] { -10, 0, getDatabase().insert("readrecord", null, values) };
    }

    /** Keeps the chapter names of a book on the shelf. */
    public static void SaveOnlineContents(String name, List<BookMeta.MBookContent> contents, int chapterCount, long bookId,
            int bookType, int bookStore) {
        StringBuilder names = new StringBuilder();
        for (BookMeta.MBookContent content : contents) {
            // Each name ends with '\n', so "A" and "B" become "A\nB\n", and an empty list gives
            // "".
            names.append(content.chapterName).append('\n');
        }
        // This updates every row with that bookid and bookstore, and changes nothing if the book
        // is not on the shelf.
        getDatabase().execSQL("UPDATE readrecord SET contents = ?, chaptercount = ? WHERE bookid = ? AND bookstore = ?",
                new Object[] { names.toString(), chapterCount, bookId, bookStore });
    }
}

package com.fenneLin.activityComm;

import android.database.Cursor;
import android.os.Bundle;

import com.fenneLin.config.Config;
import com.fenneLin.entity.BookShelfItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf: the read records that Config keeps, newest read first.
 */
public class BookShelfManager {
    /**
     * Built eagerly, so getInstance never returns null.
     */
    private static final BookShelfManager instance = new BookShelfManager();
    /** How often the main screen came back since a book's detail was last shown. */
    public static int returnCount = 0;

    public static BookShelfManager getInstance() {
        return instance;
    }

    public List<BookShelfItem> getRecentItems() {
        // A null limit means no limit: every read record, newest first.
        return query(null);
    }

    public BookShelfItem getLastReadItem() {
        // "1" limits the query to a single row, the most recently read one. An empty table gives
        // null.
        List<BookShelfItem> items = query("1");
        return items.isEmpty() ? null : items.get(0);
    }

    private List<BookShelfItem> query(String limit) {
        List<BookShelfItem> items = new ArrayList<BookShelfItem>();
        // Ties in readtime fall back to the higher id first. The column order here fixes the
        // indexes read below.
        Cursor cursor = Config.getDatabase().query("readrecord",
                new String[] { "id", "name", "chapter", "cover", "filepath" }, null, null, null, null,
                "readtime DESC, id DESC", limit);
        while (cursor.moveToNext()) {
            BookShelfItem item = new BookShelfItem();
            item.iId = cursor.getLong(0);
            item.iName = cursor.getString(1);
            item.iCurrentCharpter = cursor.getInt(2);
            item.iCoverPath = cursor.getString(3);
            item.iFilePath = cursor.getString(4);
            items.add(item);
        }
        // The cursor is closed only after every row has been copied out.
        cursor.close();
        return items;
    }

    /** Opens the book in the reader; it becomes the last read book. */
    public void openBook(BookShelfItem item) {
        // The new readtime puts this book at the head of the next query, so getLastReadItem
        // returns it.
        Config.getDatabase().execSQL("UPDATE readrecord SET readtime = ? WHERE id = ?",
                new Object[] { System.currentTimeMillis(), item.iId });
        Bundle bundle = new Bundle();
        bundle.putString("filename", item.iFilePath);
        TextReader.open(bundle);
    }
}

/*
 * Sends each book or topic event as a fire-and-forget GET to /sync, whose answer is ignored by an
 * empty callback.
 */
package com.fenneLin.bookshelf;

import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpEngine;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.syn.InforSyn;

/**
 * Reports what the user does with books to the server.
 */
public class BookshelfSyncHelper {

    /** Reports the event on the thing that "bookId=..." or "topicId=..." names. */
    private static void report(String event, String target) {
        // The target text is appended raw after "&": for example, onBookShared(5, 2) builds
        // "/sync?event=share&bookId=5&bookStore=2&userId=" followed by the current user's id.
        HttpEngine.getInstance().enqueue(new HttpRequest(0, "/sync?event=" + event + "&" + target + "&userId="
                + InforSyn.getInstance().getUser().getUserId(), HttpRequest.Method.METHOD_GET,
                new HttpCallback() {
                    @Override
                    public void onComplete(int requestId, int httpStatus, Object result, Object customObj) {
                    }
                }, null));
    }

    public static void onTopicShared(long topicId) {
        report("share", "topicId=" + topicId);
    }

    public static void onBookSaved(long bookId) {
        // A saved book is reported under localBookId, not bookId.
        report("save", "localBookId=" + bookId);
    }

    public static void onBookShared(long bookId, int bookStore) {
        report("share", "bookId=" + bookId + "&bookStore=" + bookStore);
    }

    public static void onBookAddedToShelf(long bookId, int bookStore, String bookName, String author) {
        // Only the id and store are reported; the name and author are not sent.
        report("shelf", "bookId=" + bookId + "&bookStore=" + bookStore);
    }
}

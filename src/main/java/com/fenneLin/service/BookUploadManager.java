/*
 * Asks the server to save each of a topic's books to the user's cloud disk from its checksums,
 * name and size, one GET per book. When the last answer arrives, a toast gives the number saved
 * and the topic's book list is refreshed.
 */
package com.fenneLin.service;

import android.widget.Toast;

import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookshare.BookSharePublishManager;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpEngine;
import com.fenneLin.http.HttpRequest;

import org.json.JSONObject;

import java.util.List;

/**
 * Saves a topic's books to the user's cloud disk by their checksums, then refreshes the topic.
 */
public class BookUploadManager {
    private static final BookUploadManager instance = new BookUploadManager();

    public static BookUploadManager getInstance() {
        return instance;
    }

    public void startUpload(final long topicId, String title, List<BookShareMeta.MRapicUploadItem> books) {
        // left[0] counts answers still awaited and left[1] answers reporting success; an array
        // lets the anonymous callback change them. An empty list sends nothing, so no toast or
        // refresh follows.
        final int[] left = { books.size(), 0 };
        for (BookShareMeta.MRapicUploadItem book : books) {
            HttpEngine.getInstance().enqueue(new HttpRequest(0, FileSynHelper.rapidUploadPath(book.iContentMD5, book.iSliceMD5,
                    book.iCRC32, book.iBookName, book.iFileSize), HttpRequest.Method.METHOD_GET,
                    new HttpCallback() {
                        @Override
                        public void onComplete(int requestId, int httpStatus, Object result, Object customObj) {
                            try {
                                // A state of 0 counts as saved; a non-string result, bad JSON or a
                                // missing state counts as not saved but is still counted down
                                // below.
                                left[1] += new JSONObject((String) result).getInt("state") == 0 ? 1 : 0;
                            } catch (Exception e) {
                            }
                            if (--left[0] == 0) {
                                Toast.makeText(MyApplication.getInstance(), "已搬" + left[1] + "本书到云书库", Toast.LENGTH_SHORT).show();
                                BookSharePublishManager.getInstance().refreshBooks(topicId, 0);
                            }
                        }
                    }, null));
        }
    }
}

/*
 * Downloads a bought book's file to a local path and then opens it in TextReader. It keeps a set
 * of unique ids whose downloads are pending, so callers can ask whether one is already running.
 */
package com.fenneLin.bookstore;

import android.os.Bundle;
import android.widget.Toast;

import com.fenneLin.activityComm.TextReader;
import com.fenneLin.application.MyApplication;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpEngine;
import com.fenneLin.http.HttpRequest;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Opens a bought book: gets its file from the server, then opens it in the reader.
 */
public class BookOpenHelper {
    public static class BookOpenRequest {
        /**
         * createRequest does not set this; the caller assigns it, and until then every request
         * shares 0.
         */
        public long uniqueId;
        final BookMeta.MBookDetailInfo info;
        final String localPath;

        BookOpenRequest(BookMeta.MBookDetailInfo info, String localPath) {
            this.info = info;
            this.localPath = localPath;
        }
    }

    /**
     * Holds an id from the moment start is called until the answer arrives, whatever its status.
     */
    private static final Set<Long> inProgress = new HashSet<Long>();

    public static BookOpenRequest createRequest(BookMeta.MBookDetailInfo info, String fileType, String localPath, String extra) {
        return new BookOpenRequest(info, localPath);
    }

    public static boolean isInProgress(BookOpenRequest request) {
        return inProgress.contains(request.uniqueId);
    }

    public static void start(final BookOpenRequest request) {
        // start does not consult the set itself, so a second start for the same id queues a second
        // download.
        inProgress.add(request.uniqueId);
        new File(request.localPath).getParentFile().mkdirs();
        // The order info is percent-encoded into the query, and info.extra must be non-null here.
        HttpRequest fileRequest = new HttpRequest(0, "/book/file?bookId=" + request.info.bookId + "&orderInfo="
                + android.net.Uri.encode(request.info.extra.orderInfo), HttpRequest.Method.METHOD_GET, new HttpCallback() {
                    @Override
                    public void onComplete(int requestId, int httpStatus, Object result, Object customObj) {
                        // The id is removed before the status check, so a failed download can be
                        // retried.
                        inProgress.remove(request.uniqueId);
                        if (httpStatus == 200) {
                            Bundle bundle = new Bundle();
                            bundle.putString("filename", request.localPath);
                            bundle.putLong("uniqueid", request.uniqueId);
                            // The reader receives the saved path and the unique id in the bundle.
                            TextReader.open(bundle);
                        } else {
                            Toast.makeText(MyApplication.getInstance(), "书籍下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, null);
        fileRequest.setSavePath(request.localPath);
        HttpEngine.getInstance().enqueue(fileRequest);
    }
}

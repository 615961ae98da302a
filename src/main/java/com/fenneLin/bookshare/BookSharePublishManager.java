/*
 * Keeps one topic listener and one book listener for the whole app; each setter call replaces the
 * previous listener, and passing null clears it. publishComment wraps the caller's listener so
 * that a successful answer tells the topic listener first and then the caller. singleDownLoad
 * saves a shared book from its cloud link and records it on the shelf, and refreshBooks only
 * forwards to the book listener.
 */
package com.fenneLin.bookshare;

import android.widget.Toast;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookformat.BookTypeUtils;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpEngine;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.listener.DataArrivalListener;
import com.fenneLin.record.ReadRecord;
import com.fenneLin.util.AppPaths;

import java.io.File;

/**
 * Publishes to the book bar and tells the topic's page: a new comment calls onComplete, saved
 * books call onBookRefresh.
 */
public class BookSharePublishManager {
    public interface TopicPublisRfesh {
        void onComplete(long topicId);
    }

    public interface BookReShareRefresh {
        void onBookRefresh(long id, int type);
    }

    private static final BookSharePublishManager instance = new BookSharePublishManager();
    private TopicPublisRfesh topicListener = null;
    private BookReShareRefresh bookListener = null;

    public static BookSharePublishManager getInstance() {
        return instance;
    }

    public void setTopicPublicRefreshListener(TopicPublisRfesh listener) {
        topicListener = listener;
    }

    public void setBookReshareRefreshListener(BookReShareRefresh listener) {
        bookListener = listener;
    }

    /** Posts a comment on the topic; the caller gets the answer (53) after the topic's page. */
    public void publishComment(final long topicId, String content, final DataArrivalListener listener) {
        BookShareAPI.getInstance().PublishComment(topicId, content, new DataArrivalListener() {
            @Override
            public boolean OnNewDataArrived(int iDataId, int iDataState, Object obj, Object... iDatas) {
                // The topic listener is looked up when the answer arrives, so whichever listener
                // is set at that moment is told, and only for state 0; a failed post still reaches
                // the caller.
                if (iDataState == 0 && topicListener != null) {
                    topicListener.onComplete(topicId);
                }
                // The caller's return value is passed back, and the caller must not be null
                // because it is called unconditionally.
                return listener.OnNewDataArrived(iDataId, iDataState, obj, iDatas);
            }
        });
    }

    /** Downloads the shared book from the user's cloud disk onto the shelf. */
    public void singleDownLoad(final BookShareMeta.MBookBarShareItem item) {
        // The file lands under a fixed cloud folder in the app root and keeps iCloudPath's own
        // subfolders; the parent folders are created first so the engine can write the file.
        final String path = AppPaths.rootDir + "/.iBook_tmp123/Books/Cloud/" + item.iCloudPath;
        new File(path).getParentFile().mkdirs();
        HttpRequest request = new HttpRequest(0, item.iCloudLink, HttpRequest.Method.METHOD_GET, new HttpCallback() {
            @Override
            public void onComplete(int requestId, int httpStatus, Object result, Object customObj) {
                // Any status other than 200 ends here with a failure toast, and nothing is added
                // to the shelf.
                if (httpStatus != 200) {
                    Toast.makeText(MyApplication.getInstance(), "下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                BookMeta.MOnlineBookDetailInfo book = new BookMeta.MOnlineBookDetailInfo();
                book.bookId = item.iBookId;
                book.bookName = item.iBookName;
                ReadRecord.ReadRecordParams params = new ReadRecord.ReadRecordParams();
                params.filePath = path;
                params.fileSize = BookTypeUtils.formatSize(item.iFileSize);
                // Only the id and name are set on the book, and the size is stored as formatted
                // text such as "1.5M".
                Config.AddReadRecord(-1, params, book);
                MyApplication.getInstance().refreshBookshelf();
                Toast.makeText(MyApplication.getInstance(), "已下载到书架", Toast.LENGTH_SHORT).show();
            }
        }, null);
        // The save path is set before the request is queued, so the request already has it when
        // the engine picks it up.
        request.setSavePath(path);
        HttpEngine.getInstance().enqueue(request);
    }

    /** The topic's books were saved or shared again. */
    public void refreshBooks(long topicId, int type) {
        if (bookListener != null) {
            bookListener.onBookRefresh(topicId, type);
        }
    }
}

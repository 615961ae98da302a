package com.fenneLin.bookshare;

import com.fenneLin.listener.DataArrivalListener;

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
                if (iDataState == 0 && topicListener != null) {
                    topicListener.onComplete(topicId);
                }
                return listener.OnNewDataArrived(iDataId, iDataState, obj, iDatas);
            }
        });
    }

    /** The topic's books were saved or shared again. */
    public void refreshBooks(long topicId, int type) {
        if (bookListener != null) {
            bookListener.onBookRefresh(topicId, type);
        }
    }
}

package com.fenneLin.bookshare;

import com.fenneLin.bookstore.BookStoreManager;
import com.fenneLin.http.HttpEngine;
import com.fenneLin.listener.DataArrivalListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The book bar's requests.
 */
public class BookShareAPI implements HttpEngine.Parser {
    private static final BookShareAPI instance = new BookShareAPI();

    public static BookShareAPI getInstance() {
        return instance;
    }

    /** Answers 88 with a Map: "count" of the book's comments, the latest "reply" and its "portrait". */
    public void GetBookCommentCount(long bookId, int bookStore, DataArrivalListener listener) {
        BookStoreManager.getInstance().request(88, "/book/comments/count?bookId=" + bookId + "&bookStore=" + bookStore,
                this, listener);
    }

    @Override
    public Object[] parse(int dataId, String body) throws Exception {
        JSONObject json = new JSONObject(body);
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("count", json.getInt("count"));
        info.put("reply", json.getString("reply"));
        info.put("portrait", json.getString("portrait"));
        return new Object[] { info };
    }
}

package com.fenneLin.bookstore;

import com.fenneLin.entity.Barrage;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpEngine;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.listener.DataArrivalListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's requests. Each answers OnNewDataArrived with its data id; state 0 is success.
 */
public class BookStoreManager {
    private static final BookStoreManager instance = new BookStoreManager();

    public static BookStoreManager getInstance() {
        return instance;
    }

    /** Answers 431 with the categories in iDatas[0]. */
    public void requestCategories(boolean fromCache, DataArrivalListener listener) {
        request(431, "/categories", listener);
    }

    /** Answers 432 with the category's books, a List of MOnlineBookDetailInfo. */
    public void requestCategoryBooks(int categoryId, DataArrivalListener listener) {
        request(432, "/category/books?id=" + categoryId, listener);
    }

    /** Answers 437 with the store styles of that id, an ArrayList of MBookStoreStyle. */
    public void requestBookStoreData(long id, DataArrivalListener listener) {
        request(437, "/store/styles?id=" + id, listener);
    }

    /** Answers 553 with a List of Barrage. */
    public void requestBarrages(DataArrivalListener listener) {
        request(553, "/barrages", listener);
    }

    private void request(final int dataId, String path, final DataArrivalListener listener) {
        HttpEngine.getInstance().enqueue(new HttpRequest(dataId, path, HttpRequest.Method.METHOD_GET, new HttpCallback() {
            @Override
            public void onComplete(int requestId, int httpStatus, Object result, Object customObj) {
                Object data = null;
                try {
                    if (httpStatus == 200) {
                        data = parse(dataId, new JSONArray((String) result));
                    }
                } catch (Exception e) {
                }
                if (data == null) {
                    listener.OnNewDataArrived(dataId, -1, null);
                } else if (dataId == 431) {
                    listener.OnNewDataArrived(dataId, 0, null, data);
                } else {
                    listener.OnNewDataArrived(dataId, 0, data);
                }
            }
        }, null));
    }

    private static Object parse(int dataId, JSONArray array) throws Exception {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            if (dataId == 431) {
                BookMeta.Category category = new BookMeta.Category();
                category.iId = json.getInt("id");
                category.iName = json.getString("name");
                list.add(category);
            } else if (dataId == 437) {
                BookMeta.MBookStoreStyle style = new BookMeta.MBookStoreStyle();
                style.title = json.getString("title");
                style.iDesc = json.optString("desc");
                style.styleType = json.optInt("styleType");
                style.items = (List<Object>) parse(432, json.getJSONArray("items"));
                list.add(style);
            } else if (dataId == 553) {
                Barrage barrage = new Barrage();
                barrage.amount = json.getInt("amount");
                barrage.phone = json.getString("phone");
                barrage.timeDesc = json.getString("timeDesc");
                barrage.headimg = json.optString("headimg");
                list.add(barrage);
            } else {
                list.add(parseBook(json));
            }
        }
        return list;
    }

    static BookMeta.MOnlineBookDetailInfo parseBook(JSONObject json) throws Exception {
        BookMeta.MOnlineBookDetailInfo book = new BookMeta.MOnlineBookDetailInfo();
        book.bookId = json.getLong("bookId");
        book.bookStore = json.getInt("bookStore");
        book.bookName = json.getString("bookName");
        book.author = json.optString("author");
        book.coverUrl = json.optString("coverUrl");
        return book;
    }
}

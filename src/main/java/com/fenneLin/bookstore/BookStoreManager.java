/*
 * Sends store GET requests through HttpEngine and turns each answer into a listener call, using
 * either its own parse or another parser such as OnlineBookStore. A generation counter lets
 * cancelRequest silence every request already in flight. The body is parsed into an Object[]: the
 * first element becomes obj, and the rest, followed by the call's extras, become iDatas. Its own
 * parse reads a JSON array and builds one item per element, choosing the item type by data id.
 */
package com.fenneLin.bookstore;

import com.fenneLin.entity.Barrage;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpEngine;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.listener.DataArrivalListener;
import com.fenneLin.views.BannerAddView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The store's requests. Each answers OnNewDataArrived with its data id; state 0 is success, -1 a
 * failed request, any other the server's "state".
 */
public class BookStoreManager implements HttpEngine.Parser {
    private static final BookStoreManager instance = new BookStoreManager();
    /**
     * Bumped by cancelRequest; each request remembers the value it saw and drops its answer if the
     * value has changed.
     */
    private int generation = 0;

    public static BookStoreManager getInstance() {
        return instance;
    }

    /** Answers 431 with the categories in iDatas[0]. */
    public void requestCategories(boolean fromCache, DataArrivalListener listener) {
        request(431, "/categories", this, listener);
    }

    /** Answers 432 with the category's books, a List of MOnlineBookDetailInfo. */
    public void requestCategoryBooks(int categoryId, DataArrivalListener listener) {
        request(432, "/category/books?id=" + categoryId, this, listener);
    }

    /** Answers 437 with the store styles of that id, an ArrayList of MBookStoreStyle. */
    public void requestBookStoreData(long id, DataArrivalListener listener) {
        request(437, "/store/styles?id=" + id, this, listener);
    }

    /** Answers 437 with the store styles of that id, as requestBookStoreData does. */
    public void requestStyles(long id, DataArrivalListener listener) {
        requestBookStoreData(id, listener);
    }

    /** Answers 553 with a List of Barrage. */
    public void requestBarrages(DataArrivalListener listener) {
        request(553, "/barrages", this, listener);
    }

    /** Answers 558 with the status styles, whose items are ads. */
    public void refreshStatus(DataArrivalListener listener) {
        request(558, "/store/status", this, listener);
    }

    /** Answers 6 with {the chapter's text} and the answer's type in extras[2]. */
    public void requestChapterContent(int bookId, int sourceId, int chapterId, String comicId, boolean fromCache,
            DataArrivalListener listener) {
        request(6, "/book/chapter?bookId=" + bookId + "&chapterId=" + sourceId, OnlineBookStore.getInstance(), listener);
    }

    /** Answers 7 with an MOnlineBookDetailInfo holding the contents. */
    public void requestContentList(int bookId, int bookStore, boolean fromCache, boolean refresh, DataArrivalListener listener) {
        request(7, "/book/contents?bookId=" + bookId + "&bookStore=" + bookStore, OnlineBookStore.getInstance(), listener);
    }

    /** Answers still on their way are dropped. */
    public void cancelRequest() {
        // This affects only requests already sent; requests made after this call are answered
        // normally.
        generation++;
    }

    /** The listener gets the parsed data, the parsed extras, then the request's own extras. */
    public void request(final int dataId, String path, final HttpEngine.Parser parser, final DataArrivalListener listener,
            final Object... extras) {
        // Captured now so that a later cancelRequest can be told apart from the state at the time
        // this request was sent.
        final int requestGeneration = generation;
        HttpEngine.getInstance().enqueue(new HttpRequest(dataId, path, HttpRequest.Method.METHOD_GET, new HttpCallback() {
            @Override
            public void onComplete(int requestId, int httpStatus, Object result, Object customObj) {
                // A cancelled request ends silently: its listener is never called, not even with
                // -1.
                if (requestGeneration != generation) {
                    return;
                }
                Object[] answer = null;
                int state = -1;
                try {
                    if (httpStatus == 200) {
                        answer = parser.parse(dataId, (String) result);
                        // The state comes from the body's "state" key when the body is a JSON
                        // object, and is 0 when that key is missing or the body is an array. If
                        // parsing throws, state stays -1 and answer stays null, unless parse had
                        // already returned.
                        state = ((String) result).startsWith("{") ? new JSONObject((String) result).optInt("state") : 0;
                    }
                } catch (Exception e) {
                }
                if (answer == null) {
                    listener.OnNewDataArrived(dataId, -1, null, extras);
                } else {
                    // Drops answer[0] and widens the array to make room for the extras: answer
                    // {null, list} with extras {true} gives {list, null} before the copy and
                    // {list, true} after it.
                    Object[] all = Arrays.copyOfRange(answer, 1, answer.length + extras.length);
                    System.arraycopy(extras, 0, all, answer.length - 1, extras.length);
                    // obj is answer[0], so parsers that return a leading null, as the 431 branch
                    // does, deliver their data through iDatas instead.
                    listener.OnNewDataArrived(dataId, state, answer[0], all);
                }
            }
        }, null));
    }

    @Override
    public Object[] parse(int dataId, String body) throws Exception {
        // Every answer this parser handles is a top-level JSON array; an object body throws and
        // becomes state -1.
        JSONArray array = new JSONArray(body);
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            if (dataId == 431) {
                BookMeta.Category category = new BookMeta.Category();
                category.iId = json.getInt("id");
                category.iName = json.getString("name");
                list.add(category);
            } else if (dataId == 553) {
                Barrage barrage = new Barrage();
                barrage.amount = json.getInt("amount");
                barrage.phone = json.getString("phone");
                barrage.timeDesc = json.getString("timeDesc");
                barrage.headimg = json.optString("headimg");
                list.add(barrage);
            } else if (dataId == 432) {
                list.add(parseBook(json, new BookMeta.MOnlineBookDetailInfo()));
            } else {
                list.add(parseStyle(json));
            }
        }
        // For 431, null goes first so the list reaches the listener as iDatas[0] rather than obj;
        // the other ids deliver the list as obj.
        return dataId == 431 ? new Object[] { null, list } : new Object[] { list };
    }

    static BookMeta.MBookStoreStyle parseStyle(JSONObject json) throws Exception {
        BookMeta.MBookStoreStyle style = new BookMeta.MBookStoreStyle();
        style.title = json.getString("title");
        style.iDesc = json.optString("desc");
        style.styleType = json.optInt("styleType");
        style.items = new ArrayList<Object>();
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // An item with a bookId key is a book; anything else is read as an ad, so an ad must
            // carry a title.
            style.items.add(item.has("bookId") ? parseBook(item, new BookMeta.MOnlineBookDetailInfo()) : parseAd(item));
        }
        return style;
    }

    static BannerAddView.BannerItem parseAd(JSONObject json) throws Exception {
        BannerAddView.BannerItem ad = new BannerAddView.BannerItem();
        ad.title = json.getString("title");
        ad.link = json.optString("link");
        ad.imageUrl = json.optString("imageUrl");
        ad.clickType = json.optInt("clickType");
        // largeImage is Boolean.TRUE only when it is set to true; false or missing leaves null.
        ad.largeImage = json.optBoolean("largeImage") ? Boolean.TRUE : null;
        return ad;
    }

    /**
     * Fills the fields shared by all book details and returns the same object, so a subclass such
     * as MYdxBookDetailInfo can be passed in and comes back with its extra fields untouched.
     */
    static <T extends BookMeta.MOnlineBookDetailInfo> T parseBook(JSONObject json, T book) throws Exception {
        book.bookId = json.getLong("bookId");
        book.bookStore = json.getInt("bookStore");
        book.bookName = json.getString("bookName");
        book.author = json.optString("author");
        book.intro = json.optString("intro");
        book.coverUrl = json.optString("coverUrl");
        return book;
    }

    /**
     * Reads chapters in array order; chapterId and chapterName are required, and the urls default
     * to empty text when missing.
     */
    static List<BookMeta.MBookContent> parseContents(JSONArray array) throws Exception {
        List<BookMeta.MBookContent> contents = new ArrayList<BookMeta.MBookContent>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            BookMeta.MBookContent content = new BookMeta.MBookContent();
            content.chapterId = json.getInt("chapterId");
            content.chapterName = json.getString("chapterName");
            content.previewUrl = json.optString("previewUrl");
            content.contentUrl = json.optString("contentUrl");
            contents.add(content);
        }
        return contents;
    }
}

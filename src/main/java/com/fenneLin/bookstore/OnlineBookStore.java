/*
 * Builds a server path for each kind of online book request and hands it, with a numeric data id
 * and this object as the parser, to BookStoreManager's request. When the body comes back, parse
 * branches on that same id to turn the JSON into the Object[] the listener receives. Ids with no
 * branch of their own fall through to the chapter-text case. Order answers also write into the
 * static pendingOrder, which is shared by every caller. Its fields keep their earlier values
 * whenever an answer has no "pending" object.
 */
package com.fenneLin.bookstore;

import android.net.Uri;

import com.fenneLin.http.HttpEngine;
import com.fenneLin.listener.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.views.BannerAddView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The online books' requests: detail, contents, chapters, ordering, share links and native ads.
 */
public class OnlineBookStore implements HttpEngine.Parser {
    /** The order waiting for the user's answer, from the last order request. */
    public static class PendingOrder {
        public String orderId;
        public String title;
        public String message;
        public String tip;
        public String extraTip;
    }

    /**
     * A single shared instance, made when the class loads.
     */
    private static final OnlineBookStore instance = new OnlineBookStore();
    /**
     * Filled only by parse for id 100014, and read by whoever shows the order prompt afterwards.
     */
    public static PendingOrder pendingOrder = new PendingOrder();

    public static OnlineBookStore getInstance() {
        return instance;
    }

    /**
     * Passing this as the parser means the dataId given here comes back to parse, which picks the
     * branch to run from it.
     */
    private void request(int dataId, String path, DataArrivalListener listener) {
        BookStoreManager.getInstance().request(dataId, path, this, listener);
    }

    /** Answers 100113 with the book lists read beside that book in the forum, and {their title}. */
    public void requestBookList(long id, int type, String name, long forumId, DataArrivalListener listener) {
        // Uri.encode keeps a name holding '&', '=' or spaces from breaking the query. For example,
        // "A&B" is sent as "A%26B".
        request(100113, "/booklist?name=" + Uri.encode(name) + "&forumId=" + forumId, listener);
    }

    /** Answers 100001 with an MYdxBookDetailInfo. */
    public void requestBookDetail(long bookId, int bookStore, DataArrivalListener listener) {
        request(100001, "/book/detail?bookId=" + bookId + "&bookStore=" + bookStore, listener);
    }

    /** Answers 100002 with an MOnlineBookDetailInfo holding the contents. */
    public void requestContentList(long bookId, int bookStore, boolean fromCache, boolean refresh, DataArrivalListener listener) {
        request(100002, "/book/contents?bookId=" + bookId + "&bookStore=" + bookStore, listener);
    }

    /** Answers 100003 with {the chapter's text} and the answer's type in extras[2]. */
    public void requestChapterContent(long bookId, int sourceId, String comicId, boolean fromCache, DataArrivalListener listener) {
        request(100003, "/book/chapter?bookId=" + bookId + "&chapterId=" + sourceId, listener);
    }

    /** Answers 100109 with {the text of the chapter the data names}. */
    public void requestChaptersByData(String data, boolean fromCache, DataArrivalListener listener) {
        request(100109, "/book/chapter/data?data=" + Uri.encode(data), listener);
    }

    /** Answers 100017 with {the text of the chapter at the url}. */
    public void requestChapterByUrl(String url, boolean fromCache, DataArrivalListener listener) {
        request(100017, url, listener);
    }

    /** Answers 100121 with a List of BannerItem. */
    public void requestNativeAd(String uri, DataArrivalListener listener) {
        request(100121, uri, listener);
    }

    /**
     * Answers 100014: state 0 with the order info, or another state with pendingOrder set: sign-in
     * needed, a confirmation, or not paid.
     */
    public void requestOrderInfo(String orderParam, DataArrivalListener listener) {
        // The user id is read from InforSyn at the moment of the call, so a request made before
        // sign-in carries whatever user is current then.
        request(100014, "/book/order?param=" + Uri.encode(orderParam) + "&userId="
                + InforSyn.getInstance().getUser().getUserId(), listener);
    }

    /** Answers 100110 with the book's share url. */
    public void requestShareUrl(long bookId, int bookStore, int type, String targetName, DataArrivalListener listener) {
        // The target name is encoded like the other free-text values, while the numeric ids are
        // appended as they are.
        request(100110, "/book/share?bookId=" + bookId + "&bookStore=" + bookStore + "&target=" + Uri.encode(targetName), listener);
    }

    public void cancelRequest() {
        BookStoreManager.getInstance().cancelRequest();
    }

    @Override
    public Object[] parse(int dataId, String body) throws Exception {
        // A body that is not a JSON object throws here, and the exception leaves parse.
        JSONObject json = new JSONObject(body);
        if (dataId == 100001) {
            // Fields shared with other book kinds are filled by parseBook, and the rest are added
            // below.
            BookMeta.MYdxBookDetailInfo book = BookStoreManager.parseBook(json, new BookMeta.MYdxBookDetailInfo());
            // fileType and status use getString, so a detail answer without them throws. The opt*
            // reads below fall back to "" or 0 instead.
            book.fileType = json.getString("fileType");
            book.status = json.getString("status");
            book.price = json.optString("price");
            book.keyTags = json.optString("keyTags");
            book.source = json.optString("source");
            book.fileSize = json.optLong("fileSize");
            book.wordCount = json.optInt("wordCount");
            book.readingCount = json.optInt("readingCount");
            // optDouble gives NaN when "score" is missing, so score becomes NaN rather than 0.
            book.score = (float) json.optDouble("score");
            book.chapterCount = json.optInt("chapterCount");
            book.updateTime = json.optLong("updateTime");
            book.orderInfo = json.optString("orderInfo");
            book.orderParam = json.optString("orderParam");
            book.extraInfo = new BookMeta.ExtraInfo();
            // extraInfo must be present as an object, or getJSONObject throws.
            book.extraInfo.readerCount = json.getJSONObject("extraInfo").optInt("readerCount");
            book.recommendStyles = new ArrayList<BookMeta.MBookStoreStyle>();
            // recommendStyles is required; an empty array leaves an empty list.
            JSONArray styles = json.getJSONArray("recommendStyles");
            for (int i = 0; i < styles.length(); i++) {
                book.recommendStyles.add(BookStoreManager.parseStyle(styles.getJSONObject(i)));
            }
            return new Object[] { book };
        } else if (dataId == 7 || dataId == 100002) {
            BookMeta.MOnlineBookDetailInfo book = new BookMeta.MOnlineBookDetailInfo();
            book.chapterCount = json.getInt("chapterCount");
            book.contents = BookStoreManager.parseContents(json.getJSONArray("contents"));
            return new Object[] { book };
        } else if (dataId == 100014) {
            // The "pending" object is optional, but once it is present its orderId, title, message
            // and tip are all required.
            JSONObject pending = json.optJSONObject("pending");
            if (pending != null) {
                pendingOrder.orderId = pending.getString("orderId");
                pendingOrder.title = pending.getString("title");
                pendingOrder.message = pending.getString("message");
                pendingOrder.tip = pending.getString("tip");
                // extraTip is optional and becomes "" when it is absent.
                pendingOrder.extraTip = pending.optString("extraTip");
            }
            // Yields "" when the answer has no orderInfo.
            return new Object[] { json.optString("orderInfo") };
        } else if (dataId == 100113) {
            ArrayList<BookMeta.MBookStoreStyle> styles = new ArrayList<BookMeta.MBookStoreStyle>();
            JSONArray array = json.getJSONArray("styles");
            for (int i = 0; i < array.length(); i++) {
                styles.add(BookStoreManager.parseStyle(array.getJSONObject(i)));
            }
            // The title is required and comes back as the second element, after the style list.
            return new Object[] { styles, json.getString("title") };
        } else if (dataId == 100110) {
            // A missing url gives "", not null.
            return new Object[] { json.optString("url") };
        } else if (dataId == 100121) {
            List<BannerAddView.BannerItem> ads = new ArrayList<BannerAddView.BannerItem>();
            JSONArray array = json.getJSONArray("ads");
            for (int i = 0; i < array.length(); i++) {
                ads.add(BookStoreManager.parseAd(array.getJSONObject(i)));
            }
            return new Object[] { ads };
        }
        // a chapter: 6, 100003, 100109, 100017
        List<StringBuilder> text = new ArrayList<StringBuilder>();
        text.add(new StringBuilder(json.has("data") ? json.getString("data") : json.optString("text")));
        // The middle two slots are always null, and the last slot holds "type", which is 0 when
        // that field is absent.
        return new Object[] { text, null, null, json.optInt("type") };
    }
}

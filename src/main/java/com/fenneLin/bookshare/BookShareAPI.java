/*
 * Builds the book bar's GET paths and sends each one through BookStoreManager.request with this
 * object as the parser, so the server's body comes back to parse under the same data id the call
 * chose. parse turns the JSON object into an Object[]: element 0 reaches the listener as obj, the
 * rest become the first iDatas, and whatever the call echoed follows them. Calls that post content
 * or name the user add the current user's id from InforSyn at the moment the call is made. A key
 * read with getX that is missing makes parse throw, which the manager reports to the listener as
 * state -1.
 */
package com.fenneLin.bookshare;

import android.net.Uri;

import com.fenneLin.bookstore.BookStoreManager;
import com.fenneLin.bookstore.OnlineBookStore;
import com.fenneLin.http.HttpEngine;
import com.fenneLin.listener.DataArrivalListener;
import com.fenneLin.syn.InforSyn;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The book bar's requests.
 */
public class BookShareAPI implements HttpEngine.Parser {
    /**
     * The one shared instance; it holds no state, so calls from any screen build independent
     * requests.
     */
    private static final BookShareAPI instance = new BookShareAPI();

    public static BookShareAPI getInstance() {
        return instance;
    }

    /**
     * Echo values are passed on as the manager's extras and land after the parsed extras in the
     * listener's iDatas; answers dropped by BookStoreManager.cancelRequest never reach the
     * listener.
     */
    private void request(int dataId, String path, DataArrivalListener listener, Object... echo) {
        BookStoreManager.getInstance().request(dataId, path, this, listener, echo);
    }

    /**
     * Read fresh on every call, so a request carries the user InforSyn holds when the request is
     * built, not when it is answered.
     */
    private static long userId() {
        return InforSyn.getInstance().getUser().getUserId();
    }

    /** Answers 88 with a Map: "count" of the book's comments, the latest "reply" and its "portrait". */
    public void GetBookCommentCount(long bookId, int bookStore, DataArrivalListener listener) {
        request(88, "/book/comments/count?bookId=" + bookId + "&bookStore=" + bookStore, listener);
    }

    /** Answers 18 with an MbookSmallBarTopicDetail. */
    public void GetBookShareBarTopicDetail(long topicId, DataArrivalListener listener) {
        request(18, "/topic/detail?topicId=" + topicId + "&userId=" + userId(), listener);
    }

    /** Answers 19 with an MBookBarCommentSet of the comments after replyId, and {refresh == 1}. */
    public void GetBookShareBarTopicReplies(boolean load, long topicId, long replyId, int sortByTime, int onlyAuthor,
            int refresh, DataArrivalListener listener) {
        // The Boolean echo ends up in iDatas[0] because the 19 branch of parse returns only the
        // set; a refresh of 1 gives true and any other value gives false.
        request(19, "/topic/comments?topicId=" + topicId + "&after=" + replyId + "&sort=" + sortByTime + "&onlyAuthor="
                + onlyAuthor, listener, Boolean.valueOf(refresh == 1));
    }

    /** Answers 56 with a Map: "comments", the comment's replies after that reply; echoes {commentId, index, refresh}. */
    public void GetReplyReplies(long afterReplyId, long commentId, int pageSize, int index, int refresh, int a, int b,
            int c, DataArrivalListener listener) {
        // The cast to Object keeps the array as one varargs element, so the listener sees
        // iDatas[0] as {commentId, index, refresh} rather than three separate extras.
        request(56, "/topic/replies?commentId=" + commentId + "&after=" + afterReplyId + "&size=" + pageSize, listener,
                (Object) new Object[] { commentId, index, refresh });
    }

    /** Posts a reply; answers 55 echoing {commentId, lastItemReplyId, lastItemPos, lastItemStyle}. */
    public void ReplyReplier(Map<String, String> params, long commentId, long lastItemReplyId, int lastItemPos,
            int lastItemStyle, DataArrivalListener listener) {
        // The params' "commentId" is sent as replyReplyId and defaults to "0" when absent, while
        // the params' "replyId" is sent as the commentId query value; the commentId argument
        // itself is only echoed.
        String replyReplyId = params.containsKey("commentId") ? params.get("commentId") : "0";
        // Content is percent-encoded with Uri.encode so spaces, "&" and "=" in the text cannot
        // split the query.
        request(55, "/topic/reply?commentId=" + params.get("replyId") + "&replyReplyId=" + replyReplyId + "&content="
                + Uri.encode(params.get("content")) + "&userId=" + userId(), listener,
                (Object) new Object[] { commentId, lastItemReplyId, lastItemPos, lastItemStyle });
    }

    /** Posts a comment on the topic; answers 53. */
    public void PublishComment(long topicId, String content, DataArrivalListener listener) {
        request(53, "/topic/comment?topicId=" + topicId + "&content=" + Uri.encode(content) + "&userId=" + userId(), listener);
    }

    /** Likes the topic; answers 36. */
    public void GetPersonalAttitudeTopic(long topicId, int attitude, DataArrivalListener listener) {
        request(36, "/topic/like?topicId=" + topicId + "&userId=" + userId(), listener);
    }

    /** Answers 54 with the topic's share url, and {picurl, title, content}. */
    public void GetShareSocialUrlForTopic(long topicId, String targetName, DataArrivalListener listener) {
        request(54, "/topic/share?topicId=" + topicId + "&target=" + Uri.encode(targetName), listener);
    }

    /** Answers 86 with the List of MRapicUploadItem the topic offers. */
    public void GetBatchedBooks(long topicId, DataArrivalListener listener) {
        request(86, "/topic/books?topicId=" + topicId, listener);
    }

    /** Answers 59 with a Map: "book" (MBookBarShareItem), "postType", "forumName", "topicName", "forumId". */
    public void GetLocalBookInfo(long bookId, DataArrivalListener listener) {
        request(59, "/localbook/info?bookId=" + bookId, listener);
    }

    /** Answers 85 with the topic's MBookContentTask. */
    public void GetRemoteTaskInfo(long topicId, DataArrivalListener listener) {
        request(85, "/topic/task?topicId=" + topicId, listener);
    }

    /** Answers 92 with an ArrayList of BannerItem. */
    public void GetAdLists(String apiPath, DataArrivalListener listener) {
        request(92, apiPath, listener);
    }

    /** Answers 80 with the shared book's link, and {channel}. */
    public void GetShareSocialUrlForLocalBook(long bookId, String bookName, int channel, DataArrivalListener listener) {
        request(80, "/localbook/share?bookId=" + bookId + "&bookName=" + Uri.encode(bookName) + "&channel=" + channel,
                listener, channel);
    }

    /** Reports a task done at its return url; answers 87. */
    public void DoUrlConnection(String url, int type, DataArrivalListener listener) {
        // The url is used as the whole request path, exactly as given.
        request(87, url, listener);
    }

    @Override
    public Object[] parse(int dataId, String body) throws Exception {
        // Every answer is read as a JSON object before branching, so even the 92 answer, whose raw
        // text is handed on, must be an object or the call fails with state -1.
        JSONObject json = new JSONObject(body);
        if (dataId == 88) {
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("count", json.getInt("count"));
            info.put("reply", json.getString("reply"));
            info.put("portrait", json.getString("portrait"));
            return new Object[] { info };
        } else if (dataId == 18) {
            BookShareMeta.MbookSmallBarTopicDetail topic = new BookShareMeta.MbookSmallBarTopicDetail();
            topic.iTitle = json.getString("title");
            topic.iContent = json.getString("content");
            topic.iReplyCount = json.getInt("replyCount");
            topic.iAttitude = json.getInt("attitude");
            topic.iUpCount = json.getInt("upCount");
            topic.iType = json.getInt("type");
            topic.iPosterId = json.getLong("posterId");
            return new Object[] { topic };
        } else if (dataId == 19) {
            // hot and comments are parsed alike, so hot and normal comments share style 1 and the
            // same reply layout; iTotal comes from the server, not from the list sizes.
            BookShareMeta.MBookBarCommentSet set = new BookShareMeta.MBookBarCommentSet();
            set.iTotal = json.getInt("total");
            set.iHotComments = parseComments(json.getJSONArray("hot"));
            set.iComments = parseComments(json.getJSONArray("comments"));
            return new Object[] { set };
        } else if (dataId == 59) {
            // The book's fields come from the nested "book" object, while postType and the forum
            // and topic names sit at the top level beside it; iTopicTitle, iCloudPath and
            // iCloudLink stay null here.
            JSONObject item = json.getJSONObject("book");
            BookShareMeta.MBookBarShareItem book = new BookShareMeta.MBookBarShareItem();
            book.iBookId = item.getLong("bookId");
            book.iBookName = item.getString("bookName");
            book.iFormat = item.getString("format");
            book.iFileSize = item.getLong("fileSize");
            book.iContentMD5 = item.getString("contentMd5");
            book.iSliceMD5 = item.getString("sliceMd5");
            book.iCRC32 = item.getString("crc32");
            book.iTopicId = item.getLong("topicId");
            book.iPosterId = item.getLong("posterId");
            book.iPosterPortrait = item.getString("posterPortrait");
            book.iTopicReplyCount = item.getInt("topicReplyCount");
            book.iIsExpired = item.getBoolean("expired");
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("book", book);
            info.put("postType", json.getInt("postType"));
            info.put("forumName", json.getString("forumName"));
            info.put("topicName", json.getString("topicName"));
            info.put("forumId", json.getLong("forumId"));
            return new Object[] { info };
        } else if (dataId == 85) {
            BookShareMeta.MBookContentTask task = new BookShareMeta.MBookContentTask();
            task.iTaskId = json.getLong("taskId");
            task.iTitle = json.getString("title");
            return new Object[] { task };
        } else if (dataId == 92) {
            // Handed to OnlineBookStore's parser under its own id, so that class decides how the
            // BannerItem list is built.
            return OnlineBookStore.getInstance().parse(100121, body);
        } else if (dataId == 80) {
            // Only the url is parsed; the channel the caller passed arrives as iDatas[0] from the
            // echo.
            return new Object[] { json.getString("url") };
        } else if (dataId == 56) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("comments", parseReplies(json.getJSONArray("comments")));
            return new Object[] { map };
        } else if (dataId == 54) {
            // The url becomes obj, and picurl, title and content fill iDatas[0] to iDatas[2] in
            // that order.
            return new Object[] { json.getString("url"), json.getString("picurl"), json.getString("title"),
                    json.getString("content") };
        } else if (dataId == 86) {
            // Each book carries only its name, size and the three checksums; no id is read.
            List<BookShareMeta.MRapicUploadItem> books = new ArrayList<BookShareMeta.MRapicUploadItem>();
            JSONArray array = json.getJSONArray("books");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                BookShareMeta.MRapicUploadItem book = new BookShareMeta.MRapicUploadItem();
                book.iBookName = item.getString("bookName");
                book.iFileSize = item.getLong("fileSize");
                book.iContentMD5 = item.getString("contentMd5");
                book.iSliceMD5 = item.getString("sliceMd5");
                book.iCRC32 = item.getString("crc32");
                books.add(book);
            }
            return new Object[] { books };
        }
        // 53, 36, 55 and 87 have no branch, so the listener gets the whole parsed JSONObject as
        // obj; for 55 the echoed array follows in iDatas[0].
        return new Object[] { json };
    }

    /**
     * Builds style-1 rows in server order, and each comment's nested "replies" become its
     * iSmallItem; iReplyCount is read separately from the server and is not counted from
     * iSmallItem.
     */
    private static List<BookShareMeta.MBookBarCommentItem> parseComments(JSONArray array) throws Exception {
        List<BookShareMeta.MBookBarCommentItem> comments = new ArrayList<BookShareMeta.MBookBarCommentItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            BookShareMeta.MBookBarCommentItem comment = new BookShareMeta.MBookBarCommentItem();
            comment.iStyle = 1;
            comment.iId = json.getLong("id");
            comment.iUserName = json.getString("userName");
            comment.iContent = json.getString("content");
            comment.iReplyCount = json.getInt("replyCount");
            comment.iSmallItem = parseReplies(json.getJSONArray("replies"));
            comments.add(comment);
        }
        return comments;
    }

    /**
     * Builds style-2 rows: a reply's "commentId" goes into iId and its own "id" into
     * iReplyReplyId, and iType is left at 0. An empty array gives an empty list, never null.
     */
    private static List<BookShareMeta.MBookBarCommentSmallItem> parseReplies(JSONArray array) throws Exception {
        List<BookShareMeta.MBookBarCommentSmallItem> replies = new ArrayList<BookShareMeta.MBookBarCommentSmallItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            BookShareMeta.MBookBarCommentSmallItem reply = new BookShareMeta.MBookBarCommentSmallItem();
            reply.iStyle = 2;
            reply.iId = json.getLong("commentId");
            reply.iReplyReplyId = json.getLong("id");
            reply.iUserName = json.getString("userName");
            reply.iContent = json.getString("content");
            replies.add(reply);
        }
        return replies;
    }
}

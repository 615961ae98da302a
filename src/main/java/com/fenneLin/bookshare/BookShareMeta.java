package com.fenneLin.bookshare;

import java.io.Serializable;
import java.util.List;

/**
 * The book bar's data.
 */
public class BookShareMeta {
    /** A topic, as its page shows it. */
    public static class MbookSmallBarTopicDetail {
        public String iTitle;
        public String iContent;
        public int iReplyCount;
        public int iAttitude;
        public int iUpCount;
        public int iType;
        public long iPosterId;
    }

    /** A page of a topic's comments. */
    public static class MBookBarCommentSet {
        /**
         * iTotal comes from the answer's "total", not from either list's size.
         */
        public List<MBookBarCommentItem> iComments;
        public List<MBookBarCommentItem> iHotComments;
        public int iTotal;
    }

    /**
     * A row of a topic's comment list by iStyle: 0 a header, 1 a comment, 2-4 a reply, 5 "查看更多".
     * A comment's iId is its id; a reply's iId is its comment's and iReplyReplyId its own.
     */
    public static class MBookBarCommentItem {
        public int iStyle;
        public long iId;
        public long iReplyReplyId;
        public int iLastItemPos;
        public long iLastItemReplyId;
        public boolean iInnerResponsable = true;
        public int iPosition;
        public List<MBookBarCommentSmallItem> iSmallItem;
        public String iUserName;
        public String iContent;
        public int iReplyCount;
        public int iCurrentReplyCount;
    }

    /**
     * A reply row; parseReplies gives each one iStyle 2.
     */
    public static class MBookBarCommentSmallItem extends MBookBarCommentItem {
        public int iType;
    }

    public static class MbookBarCommentHeaderItem extends MBookBarCommentItem {
        public int iBg;
        public int iMore;
        public boolean iOrder;
        public String iTitle;
        public int iCount;
        public String iDefTitle;
        public long iTopicId;
        public int iType;
    }

    /** A book a topic offers for saving to the cloud disk, by its checksums. */
    public static class MRapicUploadItem {
        public String iBookName;
        public long iFileSize;
        public String iContentMD5;
        public String iSliceMD5;
        public String iCRC32;
    }

    /** A book a user shared from their device, with the topic it was shared in. */
    public static class MBookBarShareItem implements Cloneable {
        public long iBookId;
        public String iBookName;
        public String iFormat;
        public long iFileSize;
        public String iContentMD5;
        public String iSliceMD5;
        public String iCRC32;
        public long iTopicId;
        public String iTopicTitle;
        public int iTopicReplyCount;
        public long iPosterId;
        public String iPosterPortrait;
        public boolean iIsExpired;
        /**
         * iCloudPath and iCloudLink are not read from the server answer; singleDownLoad needs both
         * set before it runs.
         */
        public String iCloudPath;
        public String iCloudLink;

        /**
         * super.clone copies fields shallowly; every field is a primitive or a String, so the copy
         * shares nothing that can change.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /** A topic's task: sharing the topic earns points. */
    public static class MBookContentTask {
        public long iTaskId;
        public String iTitle;
    }

    /** What sharing a task's topic reports back. */
    public static class MBookTaskInfo {
        public String iReturnUrl;
        public int iType;
        public String iTopicTitle;
        public String iTopicContent;
    }

    /** What a new book bar post starts from. */
    public static class MBookBarPublishArgs implements Serializable {
        /**
         * Every field is a primitive or a String, so the whole object serializes without extra
         * work.
         */
        public int iFromSrc;
        public long iTopicId;
        public String iCreaterStr;
        public int iSupportPoint;
        public String iSupportStr;
        public long iBid;
        public int iBookStore;
        public String iBookName;
        public boolean iAttachmentChanged;
        public String iTypeStr;
        public int iStrColor;
        public int iType;
        public long iBookUniqueId;
    }
}

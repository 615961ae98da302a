package com.fenneLin.bookshare;

import java.io.Serializable;

/**
 * The book bar's data.
 */
public class BookShareMeta {
    /** What a new book bar post starts from. */
    public static class MBookBarPublishArgs implements Serializable {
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

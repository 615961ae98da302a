package com.fenneLin.bookstore;

import java.util.List;

/**
 * The store's data.
 */
public class BookMeta {
    public static class Category {
        public int iId;
        public String iName;
    }

    public static class MBookStoreStyle {
        public String title;
        public String iDesc;
        public int styleType;
        public List<Object> items;
    }

    public static class MBookSimpleInfo {
        public long bookId;
        public int bookStore;
        public String coverUrl;
    }

    public static class MOnlineBookDetailInfo extends MBookSimpleInfo {
        public String bookName;
        public String author;
    }
}

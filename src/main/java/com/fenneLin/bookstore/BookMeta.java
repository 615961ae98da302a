/*
 * Plain holders for the store's categories, styles, books and chapters, filled by the parsers and
 * passed between screens. MBookSimpleInfo and its subclasses cross screens through Java
 * serialization wrapped in a Parcel.
 */
package com.fenneLin.bookstore;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenneLin.views.BannerAddView;

import java.io.Serializable;
import java.util.List;

/**
 * The store's data.
 */
public class BookMeta {
    public static class Category {
        public int iId;
        public String iName;
    }

    public static class MBookStoreStyle implements Serializable {
        public String title;
        public String iDesc;
        public int styleType;
        public int dividerType;
        /**
         * Holds MOnlineBookDetailInfo rows or BannerItem ads, as BookStoreManager.parseStyle
         * chooses for each item.
         */
        public List<Object> items;
        public BannerAddView.BannerItem bannerItem;
    }

    /** A book handed between screens. It travels whole, its subclass's fields included. */
    public static class MBookSimpleInfo implements Parcelable, Serializable {
        public long bookId;
        public int bookStore;
        public String fileType;
        public long updateTime;
        public String coverUrl;
        public int coverVersion;

        /**
         * Reading back yields the object's actual class, so an MOnlineBookDetailInfo written here
         * comes back as one and can be cast to it.
         */
        public static final Creator<MBookSimpleInfo> CREATOR = new Creator<MBookSimpleInfo>() {
            @Override
            public MBookSimpleInfo createFromParcel(Parcel in) {
                return (MBookSimpleInfo) in.readSerializable();
            }

            @Override
            public MBookSimpleInfo[] newArray(int size) {
                return new MBookSimpleInfo[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so the result is 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The whole object graph is serialized, so every non-null object reachable from the
            // fields, including each entry of a style's items and its bannerItem, must be
            // Serializable or writing throws.
            out.writeSerializable(this);
        }
    }

    public static class ExtraInfo implements Serializable {
        public int[] monthPackageIds;
        public int readerCount;
    }

    public static class MOnlineBookDetailInfo extends MBookSimpleInfo {
        public String bookName;
        public String author;
        public String intro;
        public String status;
        public String price;
        public String keyTags;
        public String source;
        public long fileSize;
        public int wordCount;
        public int readingCount;
        public float score;
        public int chapterCount;
        public List<MBookContent> contents;
        public List<MBookStoreStyle> recommendStyles;
        public ExtraInfo extraInfo;
    }

    public static class MYdxBookDetailInfo extends MOnlineBookDetailInfo {
        public String orderInfo;
        public String orderParam;
    }

    public static class MBookContent implements Serializable {
        public String previewUrl;
        public String contentUrl;
        public int chapterId;
        public String chapterName;
    }

    public static class MBookDetailInfo {
        public long bookId;
        public int bookStore;
        public String bookName;
        public String coverUrl;
        /**
         * BookOpenHelper reads extra.orderInfo when it starts a download, so extra must be set on
         * books that are opened that way.
         */
        public BookMetaExtra extra;
    }

    public static class BookMetaExtra {
        public String orderInfo;
        /**
         * This size is text, unlike the long sizes elsewhere.
         */
        public String fileSize;
    }
}

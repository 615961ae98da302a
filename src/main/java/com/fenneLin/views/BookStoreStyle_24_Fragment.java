package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;

import com.fenneLin.bookstore.BookMeta;

/** A store style shown as its title alone: the heading of the lists below it. */
public class BookStoreStyle_24_Fragment extends BookStoreStyleBaseFragment {

    public BookStoreStyle_24_Fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An overload, not an override: bind(style) still shows every book.
     */
    public void bind(BookMeta.MBookStoreStyle style, int position) {
        removeAllViews();
        addText(style.title, 16);
    }

    public void refresh() {
        // Lays the view out again; it does not invalidate.
        requestLayout();
    }
}

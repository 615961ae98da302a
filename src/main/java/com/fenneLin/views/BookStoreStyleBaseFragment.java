/*
 * Lays out one store style as text rows, its title, its description and one tappable row per book,
 * and opens a book's detail page through ActivityNavigator. open shows a style full-screen in a
 * dialog, inside a scroll view so long lists can scroll.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.util.ScreenUtils;

/**
 * A store style: its title, its description and its books.
 */
public class BookStoreStyleBaseFragment extends LinearLayout {

    public BookStoreStyleBaseFragment(Context context) {
        this(context, null);
    }

    public BookStoreStyleBaseFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(ScreenUtils.dp2px(12), ScreenUtils.dp2px(12), ScreenUtils.dp2px(12), ScreenUtils.dp2px(12));
    }

    public void bind(BookMeta.MBookStoreStyle style) {
        // Clears earlier rows, so binding again does not stack a second copy.
        removeAllViews();
        addText(style.title, 18);
        addText(style.iDesc, 14);
        for (Object item : style.items) {
            // Each item must be an MOnlineBookDetailInfo; the final local is what the click
            // listener captures.
            final BookMeta.MOnlineBookDetailInfo book = (BookMeta.MOnlineBookDetailInfo) item;
            addText(book.bookName + "  " + book.author, 16).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBook(book);
                }
            });
        }
    }

    /** Opens the book's detail page. */
    public static void openBook(BookMeta.MBookSimpleInfo book) {
        Bundle bundle = new Bundle();
        // The detail page gets the book as a parcelable under bookinfo and 0 under
        // default_intent_key.
        bundle.putParcelable("bookinfo", book);
        bundle.putInt("default_intent_key", 0);
        ActivityNavigator.getInstance().start(Ydx_BsBookDetail_v2.class, bundle);
    }

    /**
     * Returns the row so callers can add a click listener; 6dp above and below spaces the rows.
     */
    protected TextView addText(String text, int size) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(size);
        textView.setPadding(0, ScreenUtils.dp2px(6), 0, ScreenUtils.dp2px(6));
        addView(textView);
        return textView;
    }

    /** Opens the style's page. */
    public static void open(Activity activity, BookMeta.MBookStoreStyle style, int position) {
        BookStoreStyleBaseFragment view = new BookStoreStyleBaseFragment(activity);
        view.bind(style);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(view);
        // A light full-screen theme without an action bar makes the dialog cover the screen like a
        // page.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        dialog.setContentView(scrollView);
        dialog.show();
    }
}

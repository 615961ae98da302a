package com.fenneLin.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.util.ScreenUtils;

/**
 * A store style: its title, its description and its books.
 */
public class BookStoreStyleBaseFragment extends LinearLayout {

    public BookStoreStyleBaseFragment(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(ScreenUtils.dp2px(12), ScreenUtils.dp2px(12), ScreenUtils.dp2px(12), ScreenUtils.dp2px(12));
    }

    public void bind(BookMeta.MBookStoreStyle style) {
        removeAllViews();
        addText(style.title, 18);
        addText(style.iDesc, 14);
        for (Object item : style.items) {
            BookMeta.MOnlineBookDetailInfo book = (BookMeta.MOnlineBookDetailInfo) item;
            addText(book.bookName + "  " + book.author, 16);
        }
    }

    private void addText(String text, int size) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(size);
        textView.setPadding(0, ScreenUtils.dp2px(6), 0, ScreenUtils.dp2px(6));
        addView(textView);
    }

    /** Opens the style's page. */
    public static void open(Activity activity, BookMeta.MBookStoreStyle style, int position) {
        BookStoreStyleBaseFragment view = new BookStoreStyleBaseFragment(activity);
        view.bind(style);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(view);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        dialog.setContentView(scrollView);
        dialog.show();
    }
}

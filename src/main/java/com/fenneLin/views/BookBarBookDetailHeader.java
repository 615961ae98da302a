/*
 * A header built in code: an 18sp title over the topic's text, with 12dp padding on every side;
 * bind fills both from a topic.
 */
package com.fenneLin.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.util.ScreenUtils;

/** A topic's header: its title and its text. */
public class BookBarBookDetailHeader extends LinearLayout {
    private final TextView titleView;
    private final TextView contentView;

    public BookBarBookDetailHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(ScreenUtils.dp2px(12), ScreenUtils.dp2px(12), ScreenUtils.dp2px(12), ScreenUtils.dp2px(12));
        titleView = new TextView(context);
        titleView.setTextSize(18);
        contentView = new TextView(context);
        addView(titleView);
        addView(contentView);
    }

    /**
     * Can be called again to show another topic; only the two texts change.
     */
    public void bind(BookShareMeta.MbookSmallBarTopicDetail topic) {
        titleView.setText(topic.iTitle);
        contentView.setText(topic.iContent);
    }

    /** Draws the header again. */
    public void refresh() {
        // requestLayout lets a changed text length resize the header, and invalidate redraws it.
        requestLayout();
        invalidate();
    }
}

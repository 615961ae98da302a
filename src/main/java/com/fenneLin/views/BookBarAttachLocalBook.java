/*
 * Shows a book attached to a book bar post through the layout's bookname_tv, size_tv and share_btn
 * children, and reports a share tap as the base view's action.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.bookformat.BookTypeUtils;
import com.fenneLin.bookshare.BookShareMeta;
import com.liuyue.reader.R;

/** A book attached to a book bar post: its name and size, and a share button (the action). */
public class BookBarAttachLocalBook extends BaseCustomDefinedView {

    public BookBarAttachLocalBook(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The children are looked up by id, so the inflated layout must contain them; the listener
     * must be set before a tap.
     */
    public void bind(BookShareMeta.MBookBarShareItem item, int position) {
        ((TextView) findViewById(R.id.bookname_tv)).setText(item.iBookName);
        ((TextView) findViewById(R.id.size_tv)).setText(BookTypeUtils.formatSize(item.iFileSize));
        findViewById(R.id.share_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseListener.onAction();
            }
        });
    }

    /**
     * Replaces the size until bind runs again.
     */
    public void showDownloading() {
        ((TextView) findViewById(R.id.size_tv)).setText("下载中…");
    }
}

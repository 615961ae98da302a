/*
 * Forwards every scroll-position change of this ScrollView to one optional listener, after the
 * superclass has handled the change. A new listener replaces the old one, and null stops the
 * reports.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A scroll view that reports its scrolling. */
public class OverScrollView extends ScrollView {
    public interface OnScrollListener {
        void onScrollChanged(int offsetX, int offsetY, int oldOffsetX, int oldOffsetY);
    }

    private OnScrollListener scrollListener;

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the listener sees a scroll the view has already applied.
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener the view still scrolls; the call is just skipped.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}

/*
 * Toggles a bottom bar from the direction of list scrolling, judged by the first visible item: a
 * higher index hides the bar, a lower one shows it. The callback hears only real changes of
 * visibility.
 */
package com.fenneLin.ui;

import android.view.View;
import android.widget.AbsListView;

/**
 * Hides the bottom bar while the list scrolls on, and shows it again when it scrolls back.
 */
public class BottomBarScrollListener implements AbsListView.OnScrollListener {
    public interface Callback {
        void onBottomBarToggle(boolean hasBottomBar);
    }

    private final View bottomBar;
    private Callback callback;
    private int lastFirstItem = 0;

    public BottomBarScrollListener(View bottomBar) {
        this.bottomBar = bottomBar;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem != lastFirstItem) {
            // E.g. last 3, now 5: show is false, so a visible bar goes GONE; scrolling back to 2
            // shows it again.
            boolean show = firstVisibleItem < lastFirstItem;
            lastFirstItem = firstVisibleItem;
            // Nothing happens when the bar is already as wanted, so the callback fires only on a
            // change.
            if (show != (bottomBar.getVisibility() == View.VISIBLE)) {
                bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
                if (callback != null) {
                    callback.onBottomBarToggle(show);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}

/*
 * Turns touch-driven over-scroll of the list into refresh requests. overScrollBy calls the
 * listener with 0 when the finger drags past the top (negative deltaY) and with 1 past the end, if
 * that direction is enabled. The refreshing flag then blocks further calls until the owner calls
 * onRefreshComplete. setAdapter keeps the adapter it was given, so getInnerAdapter returns it even
 * when ListView wraps it for headers.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that reloads when pulled down past its top (type 0) and pages when pulled up past its
 * end (type 1), until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {
    public interface OnRefreshListener {
        void onListRefresh(int refreshType);
    }

    private OnRefreshListener refreshListener;
    /**
     * Both directions start off, so a new list asks for nothing until enabled.
     */
    private boolean pullDownEnable = false;
    private boolean pullUpEnable = false;
    private boolean refreshing = false;
    private ListAdapter innerAdapter;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        innerAdapter = adapter;
        super.setAdapter(adapter);
    }

    /** The adapter as it was set, without the header views' wrapper. */
    public ListAdapter getInnerAdapter() {
        return innerAdapter;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only over-scroll that comes from a touch counts, and deltaY 0 picks no direction. For
        // example, deltaY -12 with pullDownEnable true reports type 0, and deltaY 12 with
        // pullUpEnable false reports nothing.
        if (isTouchEvent && !refreshing && refreshListener != null && deltaY != 0 && (deltaY < 0 ? pullDownEnable : pullUpEnable)) {
            // The flag is set before the call, so further over-scroll in the same drag can't fire
            // a second request.
            refreshing = true;
            refreshListener.onListRefresh(deltaY < 0 ? 0 : 1);
        }
        // The superclass still gets the over-scroll whether or not a refresh was fired.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);
    }
}

package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows a request's state where its data would be: 0 empty, 1 loading, 2 error. A tap retries.
 */
public class NetRequestEmptyView extends TextView {
    private static final String[] TEXTS = { "暂无内容", "正在加载…", "加载失败，点击重试" };

    public NetRequestEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void showState(int state) {
        // state must be 0, 1 or 2, or this throws ArrayIndexOutOfBoundsException. Every state
        // shows the view; hiding it is up to the caller.
        setText(TEXTS[state]);
        setVisibility(VISIBLE);
    }

    public void setOnRetryListener(OnClickListener listener) {
        // The whole view is the tap target in every state, including empty and loading.
        setOnClickListener(listener);
    }
}

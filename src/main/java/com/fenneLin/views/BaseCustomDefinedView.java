/*
 * A linear layout that reports one action to its owner through BaseListener; subclasses call the
 * listener from their own controls.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A view with one action for its owner. */
public class BaseCustomDefinedView extends LinearLayout {
    public interface BaseListener {
        void onAction();
    }

    /**
     * Null until setBaseListener is called.
     */
    protected BaseListener baseListener;

    public BaseCustomDefinedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBaseListener(BaseListener listener) {
        baseListener = listener;
    }
}

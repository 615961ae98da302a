/*
 * Wraps ViewPager so that one flag, scrollAble, gates both touch interception and touch handling.
 * While the flag is false, the pager neither takes touches from its children nor pages on a swipe,
 * but setCurrentItem still changes pages.
 */
package com.fenneLin.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A view pager whose swiping can be turned off. */
public class IntereptableViewPage extends ViewPager {
    private boolean scrollAble = true;

    public IntereptableViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while the flag is off super is never called and the pager
        // starts no drag.
        return scrollAble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollAble && super.onTouchEvent(ev);
    }
}

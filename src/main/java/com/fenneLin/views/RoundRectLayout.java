/*
 * Gives the layout a new GradientDrawable background on each setColors call. The background has an
 * 18 dp corner radius and a 1 dp stroke, both turned into pixels by ScreenUtils.dp2px.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fenneLin.util.ScreenUtils;

/** A layout on a rounded rectangle. */
public class RoundRectLayout extends RelativeLayout {

    public RoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int fillColor, int strokeColor) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(ScreenUtils.dp2px(18));
        background.setColor(fillColor);
        background.setStroke(ScreenUtils.dp2px(1), strokeColor);
        // This replaces any background set in XML or by an earlier call.
        setBackgroundDrawable(background);
    }
}

package com.fenneLin.views;

import android.graphics.drawable.Drawable;

import com.fenneLin.application.MyApplication;

/** Drawables for views, as they are, without the skin. */
public class ViewDrawables {

    public static Drawable getDrawable(int resId) {
        // getDrawable with a theme argument needs API 21 or later; null means no theme.
        return MyApplication.getInstance().getResources().getDrawable(resId, null);
    }
}

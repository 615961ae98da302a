package com.fenneLin.util;

import com.fenneLin.application.MyApplication;

public class ScreenUtils {

    public static int dp2px(float dp) {
        return (int) (dp * MyApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The color with an alpha given in percent. */
    public static int withAlpha(int color, int alpha) {
        return (color & 0xffffff) | ((alpha * 255 / 100) << 24);
    }
}

/*
 * A text view whose colour is picked from a day and a night value when a setter is called.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenneLin.config.Config;
import com.fenneLin.util.SkinManager.SkinColor;

/** A text view coloured by day or night. */
public class AutoNightTextView extends TextView {

    public AutoNightTextView(Context context) {
        super(context);
    }

    public AutoNightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The choice is made once; after night mode changes, the owner must call a setter again.
     */
    public void setThemeColors(int dayColor, int nightColor) {
        setTextColor(Config.ReaderSec.iNightmode ? nightColor : dayColor);
    }

    public void setColors(SkinColor day, SkinColor night) {
        setTextColor((Config.ReaderSec.iNightmode ? night : day).iValue);
    }
}

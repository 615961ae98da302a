package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.fenneLin.config.Config;
import com.fenneLin.util.SkinManager.SkinColor;

/**
 * A text view aligned by setTextAlign (0 left, 1 right, 2 centre) and coloured by day or night.
 */
public class AlignedTextView extends TextView {

    public AlignedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Styled colour runs are not used on these screens. */
    public void setStyleColorEnable(boolean enable) {
    }

    public void setTextAlign(int align) {
        // Any value other than 1 or 2 aligns left; the text stays centred vertically.
        setGravity(Gravity.CENTER_VERTICAL | (align == 2 ? Gravity.CENTER_HORIZONTAL : align == 1 ? Gravity.RIGHT : Gravity.LEFT));
    }

    /** As a String, the way the book's intro keeps it. */
    @Override
    public String getText() {
        // A narrower return type, so callers get a String without a cast; any spans on the text
        // are lost.
        return super.getText().toString();
    }

    public void setLineSpacing(int extra) {
        // extra is added in pixels, with the multiplier kept at 1.
        setLineSpacing(extra, 1f);
    }

    /** Line folding, paragraph spacing and a big first character are not drawn here. */
    public void setLineFoldable(boolean foldable) {
    }

    public void setPrgExtSpacing(int spacing) {
    }

    public void setBigCharTextColor(int color) {
    }

    public void setColors(SkinColor day, SkinColor night) {
        // Night mode is read at call time, so call it again after a switch.
        setTextColor((Config.ReaderSec.iNightmode ? night : day).iValue);
    }
}

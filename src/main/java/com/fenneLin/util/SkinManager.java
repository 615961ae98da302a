/*
 * Keeps one day and one night palette of 32 SkinColor slots and hands out drawables for the
 * current mode, which Config.ReaderSec.iNightmode selects at each call. Callers index the palettes
 * directly, so the slot numbers are the contract; drawables taken at night are multiplied darker.
 */
package com.fenneLin.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.fenneLin.application.MyApplication;
import com.fenneLin.config.Config;
import com.liuyue.reader.R;

/**
 * The day and night palettes and the skin's drawables. Drawables are dimmed at night.
 */
public class SkinManager {
    /**
     * A mutable holder: palette entries are shared objects, so changing iValue changes the colour
     * for every reader of that slot.
     */
    public static class SkinColor {
        public int iValue;

        SkinColor(int value) {
            iValue = value;
        }
    }

    private static final SkinManager instance = new SkinManager();
    private static final int[] COVER_TINTS = { 0xffffffff, 0xffffd0d0, 0xffd0ffd0, 0xffd0d0ff, 0xffffffd0 };
    // 0 titles, 2 text, 7 accent, 10 secondary text and icons, 31 labels
    public final SkinColor[] colors = new SkinColor[32];
    public final SkinColor[] nightColors = new SkinColor[32];

    /**
     * Every slot gets a default grey first, so slots without their own colour still hold one.
     */
    private SkinManager() {
        for (int i = 0; i < colors.length; i++) {
            colors[i] = new SkinColor(0xff333333);
            nightColors[i] = new SkinColor(0xffa0a0a0);
        }
        colors[0].iValue = 0xff222222;
        nightColors[0].iValue = 0xffc8c8c8;
        colors[7].iValue = nightColors[7].iValue = 0xff4a7fc1;
        colors[10].iValue = 0xff8a8a8a;
        nightColors[10].iValue = 0xff707070;
        colors[31].iValue = nightColors[31].iValue = 0xffe0a040;
    }

    public static SkinManager getInstance() {
        return instance;
    }

    public static Drawable getDrawable(int resId) {
        // mutate gives this drawable its own state, so the filter does not tint other drawables
        // loaded from the same resource.
        Drawable drawable = MyApplication.getInstance().getResources().getDrawable(resId, null).mutate();
        if (Config.ReaderSec.iNightmode) {
            drawable.setColorFilter(0xff505050, PorterDuff.Mode.MULTIPLY);
        }
        return drawable;
    }

    /** With style 10010, resId is the index of a default book cover, 0 to 4. */
    public static Drawable getDrawable(int resId, int style) {
        if (style == 10010) {
            Drawable cover = getDrawable(R.drawable.bookstore_cover_bg);
            // setColorFilter replaces the night filter just set; the index wraps, so resId 7 gives
            // tint 7 % 5 = 2.
            cover.setColorFilter(COVER_TINTS[Math.abs(resId) % COVER_TINTS.length], PorterDuff.Mode.MULTIPLY);
            return cover;
        }
        return getDrawable(resId);
    }

    public static void tintDrawable(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** The key tags' frame colour. */
    public SkinColor getKeyTagBackground() {
        // Slot 3 has no colour of its own, so this is the default grey of the current palette.
        return (Config.ReaderSec.iNightmode ? nightColors : colors)[3];
    }

    public static Drawable getStyledDrawable(SkinColor color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ScreenUtils.dp2px(4));
        // An outline only: 4dp rounded corners, a 1dp stroke and no fill.
        drawable.setStroke(ScreenUtils.dp2px(1), color.iValue);
        return drawable;
    }

    public static Drawable getTintedDrawable(int resId, int color) {
        // Unlike getDrawable, no night filter is added; SRC_IN paints the colour over the image's
        // opaque shape.
        Drawable drawable = MyApplication.getInstance().getResources().getDrawable(resId, null).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}

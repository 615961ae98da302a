/*
 * Shrinks the cover and moves it right and up as the animation runs.
 */
package com.fenneLin.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Flies a book's cover up to the toolbar's shelf button, shrinking it.
 */
public class ThumbFlyAnimation extends Animation {
    private final ImageView target;

    public ThumbFlyAnimation(ImageView target) {
        this.target = target;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Scale goes from 1 at time 0 to 0.6 at 0.5 and 0.2 at the end. At the end the cover has
        // moved right by twice its width and up by its top.
        float scale = 1 - interpolatedTime * 0.8f;
        t.getMatrix().setScale(scale, scale);
        t.getMatrix().postTranslate(interpolatedTime * target.getWidth() * 2, -interpolatedTime * target.getTop());
    }
}

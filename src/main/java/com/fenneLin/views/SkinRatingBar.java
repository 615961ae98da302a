/*
 * Adds no behaviour to RatingBar; its one constructor passes the XML arguments straight through.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/** The book's score. */
public class SkinRatingBar extends RatingBar {

    public SkinRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

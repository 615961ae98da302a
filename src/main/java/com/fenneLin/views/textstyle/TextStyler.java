package com.fenneLin.views.textstyle;

import com.fenneLin.views.AlignedTextView;

/** Gives a text's links the text's own colour. */
public class TextStyler {

    public static void apply(AlignedTextView view) {
        // The colour is read now; a later change to the text colour leaves the links as they are.
        view.setLinkTextColor(view.getCurrentTextColor());
    }
}

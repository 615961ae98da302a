package com.fenneLin.views;

import android.content.Context;

/** A topic's header, as the detail header shows it. */
public class BookBarBookLeiTailHeader extends BookBarBookDetailHeader {

    public BookBarBookLeiTailHeader(Context context) {
        // Adds nothing; uses the parent's title and text layout.
        super(context);
    }
}

package com.fenneLin.adapter;

import android.widget.HeaderViewListAdapter;

/** Wraps the store's rows for a list view. */
public class WrapperListAdapter extends HeaderViewListAdapter {

    public WrapperListAdapter(StoreStyleListAdapter adapter) {
        // No header or footer views; null lists count as empty.
        super(null, null, adapter);
    }
}

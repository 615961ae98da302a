package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/** A grid of targets, each an "image" and a "name". */
public class GridViewContainer extends GridView {

    public GridViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<Map<String, Object>> items) {
        // SimpleAdapter binds each map's "image" to the platform row's icon and its "name" to
        // text1, in that order; other keys in the maps are ignored.
        setAdapter(new SimpleAdapter(getContext(), items, android.R.layout.activity_list_item,
                new String[] { "image", "name" }, new int[] { android.R.id.icon, android.R.id.text1 }));
    }

    public void setColumns(int columns) {
        setNumColumns(columns);
    }

    /** Each target here asks the server for its own link, so the page's share info isn't kept. */
    public void setShareInfo(String url, String text, String title) {
    }
}

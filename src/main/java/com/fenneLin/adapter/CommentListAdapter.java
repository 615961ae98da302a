/*
 * Wraps a StoreStyleListAdapter and shares its items list: counts, items and rows all come from
 * it, and setItems and appendItems write into its items field. Rows whose iStyle is above 0 get a
 * click listener that passes the row and its position to the action listener. getView casts every
 * item to MBookBarCommentItem, so the list must hold only those.
 */
package com.fenneLin.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.views.BookBarCommentStyleBaseFragment;

import java.util.List;

/**
 * A topic's comment rows, drawn by the store's row adapter; a tap on a comment or reply row is
 * its comment action.
 */
public class CommentListAdapter extends BaseAdapter {
    public final StoreStyleListAdapter listAdapter;
    private final BookBarCommentStyleBaseFragment.CommentActionListener actionListener;

    public CommentListAdapter(StoreStyleListAdapter listAdapter, BookBarCommentStyleBaseFragment.CommentActionListener actionListener) {
        this.listAdapter = listAdapter;
        this.actionListener = actionListener;
    }

    public void setItems(List<BookShareMeta.MBookBarCommentItem> items) {
        // Swaps the list reference only; the list view redraws when it is notified.
        listAdapter.items = items;
    }

    public void appendItems(List<BookShareMeta.MBookBarCommentItem> items, boolean atEnd) {
        // atEnd is not read, so items always go at the end, and the current list must accept
        // addAll.
        listAdapter.items.addAll(items);
    }

    @Override
    public int getCount() {
        return listAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return listAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = listAdapter.getView(position, convertView, parent);
        // iStyle 0 is a header, which gets no listener.
        if (((BookShareMeta.MBookBarCommentItem) getItem(position)).iStyle > 0) {
            // The position is captured per bind. The inner adapter builds each row new, so a
            // header never keeps a listener from an earlier bind.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onCommentAction(v, position);
                }
            });
            // so that a long press still reaches the list's item long-click listener
            row.setLongClickable(true);
        }
        return row;
    }
}

/*
 * Builds a new row view on each call and ignores convertView. Comment items become padded
 * TextViews. Other items must be MBookStoreStyle: one with a banner becomes a clickable ad line,
 * and any other is bound into a new BookStoreStyleBaseFragment. The items list is public, so
 * CommentListAdapter can replace it or append to it.
 */
package com.fenneLin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.util.ScreenUtils;
import com.fenneLin.views.BookStoreStyleBaseFragment;

import java.util.List;

/**
 * One row an item: a store style as its title and books, an ad style as its ad, or a topic's
 * comment row by its iStyle (0 a header, 1 a comment, 2-4 a reply, 5 "查看更多").
 */
public class StoreStyleListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Raw List, so it can hold either kind of item; the item type picks the row built.
     */
    public List items;

    public StoreStyleListAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items.get(position) instanceof BookShareMeta.MBookBarCommentItem) {
            BookShareMeta.MBookBarCommentItem item = (BookShareMeta.MBookBarCommentItem) items.get(position);
            TextView row = new TextView(context);
            // Replies are indented: iStyle 3 gets 40dp on the left, while iStyle 1 or a header
            // gets 12dp.
            int indent = item.iStyle >= 2 ? 40 : 12;
            row.setPadding(ScreenUtils.dp2px(indent), ScreenUtils.dp2px(8), ScreenUtils.dp2px(12), ScreenUtils.dp2px(8));
            // Header items are comment items too, so this check splits them from the plain rows.
            if (item instanceof BookShareMeta.MbookBarCommentHeaderItem) {
                BookShareMeta.MbookBarCommentHeaderItem header = (BookShareMeta.MbookBarCommentHeaderItem) item;
                // an empty all-comments header (not the hot one, iType 1) says so under its title
                row.setText(header.iCount == 0 && header.iType == 0 ? header.iTitle + "\n" + header.iDefTitle : header.iTitle);
                row.setTextSize(16);
            } else {
                // The style 5 row shows its content alone; other rows show "name：content" with a
                // full-width colon.
                row.setText(item.iStyle == 5 ? item.iContent : item.iUserName + "：" + item.iContent);
            }
            return row;
        }
        // Anything that is not a comment item must be an MBookStoreStyle, or this cast throws.
        final BookMeta.MBookStoreStyle style = (BookMeta.MBookStoreStyle) items.get(position);
        // A banner takes precedence over the style's books.
        if (style.bannerItem != null) {
            TextView adView = new TextView(context);
            adView.setText(style.bannerItem.title);
            adView.setPadding(ScreenUtils.dp2px(12), ScreenUtils.dp2px(12), ScreenUtils.dp2px(12), ScreenUtils.dp2px(12));
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast needs the adapter to have been built with an Activity as its
                    // context.
                    ScreenUtils.showAdItem((Activity) context, style.bannerItem);
                }
            });
            return adView;
        }
        BookStoreStyleBaseFragment styleView = new BookStoreStyleBaseFragment(context);
        styleView.bind(style);
        return styleView;
    }
}

package com.fenneLin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.util.ScreenUtils;
import com.fenneLin.views.BookStoreStyleBaseFragment;

import java.util.List;

/**
 * One row an item: a store style as its title and books, or an ad style as its ad.
 */
public class StoreStyleListAdapter extends BaseAdapter {
    private final Context context;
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
        final BookMeta.MBookStoreStyle style = (BookMeta.MBookStoreStyle) items.get(position);
        if (style.bannerItem != null) {
            TextView adView = new TextView(context);
            adView.setText(style.bannerItem.title);
            adView.setPadding(ScreenUtils.dp2px(12), ScreenUtils.dp2px(12), ScreenUtils.dp2px(12), ScreenUtils.dp2px(12));
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

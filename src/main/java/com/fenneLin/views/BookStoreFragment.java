/*
 * A list of one category's books that is its own data listener: loadCategory asks BookStoreManager
 * for the books, and OnNewDataArrived replaces the rows when the answer succeeds. A tap opens the
 * book's detail page; refresh repeats the last load, and applyTheme redraws rows in the current
 * day or night colour.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreManager;
import com.fenneLin.config.Config;
import com.fenneLin.listener.DataArrivalListener;
import com.fenneLin.util.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A store page: the books of one category.
 */
public class BookStoreFragment extends ListView implements DataArrivalListener, AdapterView.OnItemClickListener {
    private final List<BookMeta.MOnlineBookDetailInfo> books = new ArrayList<BookMeta.MOnlineBookDetailInfo>();
    private final ArrayAdapter<BookMeta.MOnlineBookDetailInfo> adapter;
    /**
     * -1 until loadCategory runs; refresh before that asks for category -1.
     */
    private int categoryId = -1;
    private int position;

    public BookStoreFragment(Activity activity) {
        super(activity);
        // books is the adapter's own list, so changing it and calling notifyDataSetChanged is what
        // updates the rows.
        adapter = new ArrayAdapter<BookMeta.MOnlineBookDetailInfo>(activity, android.R.layout.simple_list_item_1, books) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(books.get(position).bookName + "  " + books.get(position).author);
                // Slot 2 of the current palette is read on each row bind, which is why applyTheme
                // only needs a redraw.
                view.setTextColor((Config.ReaderSec.iNightmode ? SkinManager.getInstance().nightColors
                        : SkinManager.getInstance().colors)[2].iValue);
                return view;
            }
        };
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookStoreStyleBaseFragment.openBook(books.get(position));
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void loadCategory(int categoryId) {
        this.categoryId = categoryId;
        BookStoreManager.getInstance().requestCategoryBooks(categoryId, this);
    }

    public void refresh() {
        loadCategory(categoryId);
    }

    public AbsListView getListView() {
        return this;
    }

    public void applyTheme() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean OnNewDataArrived(int iDataId, int iDataState, Object obj, Object... iDatas) {
        if (iDataState == 0) {
            books.clear();
            // obj must be a List of MOnlineBookDetailInfo; a failed answer leaves the old rows in
            // place.
            books.addAll((List<BookMeta.MOnlineBookDetailInfo>) obj);
            adapter.notifyDataSetChanged();
        }
        // Returns true whatever the state.
        return true;
    }
}

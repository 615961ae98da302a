/*
 * Titles the screen with the book from the intent and asks OnlineBookStore for its chapter list,
 * with this activity as the listener. On a state-0 answer it fills the list with the chapter
 * names.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.OnlineBookStore;
import com.fenneLin.listener.DataArrivalListener;

import java.util.ArrayList;
import java.util.List;

/** The chapter list of the book in "default_intent_key". */
public class Detail_BookContents extends Activity implements DataArrivalListener {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, because bookName is read from it at once.
        BookMeta.MOnlineBookDetailInfo book = getIntent().getParcelableExtra("default_intent_key");
        setTitle(book.bookName);
        listView = new ListView(this);
        setContentView(listView);
        // The answer arrives at OnNewDataArrived; until then the list stays empty.
        OnlineBookStore.getInstance().requestContentList(book.bookId, book.bookStore, false, true, this);
    }

    @Override
    public boolean OnNewDataArrived(int iDataId, int iDataState, Object obj, Object... iDatas) {
        // Any other state leaves the list as it was, and true is returned either way.
        if (iDataState == 0) {
            List<String> names = new ArrayList<String>();
            // Names keep the order of contents, so row i shows contents[i].
            for (BookMeta.MBookContent content : ((BookMeta.MOnlineBookDetailInfo) obj).contents) {
                names.add(content.chapterName);
            }
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        }
        return true;
    }
}

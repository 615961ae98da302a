package com.fenneLin.activityComm;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.StubServer;
import com.fenneLin.config.Config;
import com.liuyue.reader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookStoreHomeFragmentTest {
    private MainSlidingActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.use();
        Config.getDatabase().delete("readrecord", null, null);
        Config.ReaderSec.iNightmode = false;
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
    }

    @Test
    public void storeHomeListsTheCategoryBooks() throws Exception {
        launch();
        final ListView page = (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.vPager)).getChildAt(0);
        StubServer.waitFor(() -> page.getAdapter().getCount() == 3);
        assertTrue(((TextView) page.getAdapter().getView(0, null, page)).getText().toString().contains("青灯照雪"));
    }
}

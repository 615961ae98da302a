/*
 * Hosts the store fragment and the shelf list in one layout and switches between them by hiding
 * the fragment and showing the list. The shelf is re-read from BookShelfManager each time tab 1 is
 * shown, and its rows map by position to shelfItems. A side menu opens on a swipe from the left
 * edge. The static instance, set in onCreate and cleared in onDestroy, lets other code such as
 * MyApplication.refreshBookshelf reach the live screen.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.config.Config;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.util.ScreenUtils;
import com.liuyue.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: tab 0 the book store, tab 1 the shelf, and a side menu with the user.
 */
public class MainSlidingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Null before onCreate and after onDestroy, so callers check it, as
     * MyApplication.refreshBookshelf does.
     */
    private static MainSlidingActivity instance = null;
    private BookStoreHomeFragment home;
    private ListView shelfList;
    private View menu;
    private TextView menuUserText;
    /**
     * Replaced together with the adapter in refreshShelf, so onItemClick's position indexes the
     * rows shown.
     */
    private List<BookShelfItem> shelfItems = new ArrayList<BookShelfItem>();
    // 1: a swipe from the left edge opens the menu; any other value: it doesn't.
    private int slidingMode = 1;
    /**
     * The x of a down that began near the left edge, or -1 when no swipe is pending.
     */
    private float touchDownX = -1;

    public static MainSlidingActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.main_sliding);
        shelfList = (ListView) findViewById(R.id.shelf_lv);
        shelfList.setOnItemClickListener(this);
        menu = findViewById(R.id.menu_ll);
        menuUserText = (TextView) findViewById(R.id.menu_user_tv);
        findViewById(R.id.menu_login_tv).setOnClickListener(this);
        findViewById(R.id.menu_night_tv).setOnClickListener(this);
        findViewById(R.id.store_tab).setOnClickListener(this);
        findViewById(R.id.shelf_tab).setOnClickListener(this);
        home = new BookStoreHomeFragment();
        getFragmentManager().beginTransaction().add(R.id.content_fl, home).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts every resume, including the first one after onCreate.
        BookShelfManager.returnCount++;
        // Back from a sign-in, the avatar shows the user.
        home.refreshAvatar();
        // and the last-read header the shelf as it is now
        home.refreshLastRead();
        // The flag is cleared before switching, so it applies to one return only.
        if (MyApplication.backToShelf) {
            MyApplication.backToShelf = false;
            switchTab(1);
        }
    }

    public void switchTab(int tab) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Only 1 means the shelf; every other value shows the store.
        if (tab == 1) {
            transaction.hide(home);
            refreshShelf();
        } else {
            transaction.show(home);
        }
        transaction.commit();
        shelfList.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
    }

    public void refreshShelf() {
        shelfItems = BookShelfManager.getInstance().getRecentItems();
        List<String> names = new ArrayList<String>();
        for (BookShelfItem item : shelfItems) {
            names.add(item.iName);
        }
        shelfList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    public void showMenu() {
        // Shows the nickname when signed in, otherwise "未登录".
        menuUserText.setText(InforSyn.getInstance().isLogin(this) ? InforSyn.getInstance().getUser().getNickName() : "未登录");
        menu.setVisibility(View.VISIBLE);
    }

    public void setSlidingMode(int mode) {
        slidingMode = mode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only in mode 1 and with the menu hidden; otherwise every event passes straight through.
        if (slidingMode == 1 && menu.getVisibility() != View.VISIBLE) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // If dp2px(20) is 40 and dp2px(60) is 120, a down at x=10 stores 10 and a move to
                // x=140 (130 past it) opens the menu. A down at x=60 stores -1, so no move opens
                // it.
                touchDownX = ev.getX() < ScreenUtils.dp2px(20) ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE && touchDownX >= 0
                    && ev.getX() - touchDownX > ScreenUtils.dp2px(60)) {
                // Reset so one swipe opens the menu once; returning true keeps the move from the
                // children.
                touchDownX = -1;
                showMenu();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // Every click closes the menu first, including tab clicks made while it is already hidden.
        menu.setVisibility(View.GONE);
        if (v.getId() == R.id.menu_login_tv) {
            FileSynHelper.getInstance().login(this, "all", 1);
        } else if (v.getId() == R.id.menu_night_tv) {
            // Flips the shared Config flag, then has the fragment re-theme with dayNightChanged
            // true.
            Config.ReaderSec.iNightmode = !Config.ReaderSec.iNightmode;
            home.applyTheme(true);
        } else {
            // Any other click is a tab: shelf_tab gives 1, and anything else gives the store.
            switchTab(v.getId() == R.id.shelf_tab ? 1 : 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookShelfManager.getInstance().openBook(shelfItems.get(position));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees the key first; the activity's default runs only when the fragment
        // returns false.
        return home.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back closes the menu first, then leaves the shelf for the store, and only then leaves
        // the screen.
        if (menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
        } else if (shelfList.getVisibility() == View.VISIBLE) {
            switchTab(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}

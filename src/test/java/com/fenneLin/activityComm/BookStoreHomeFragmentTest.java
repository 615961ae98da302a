/*
 * Robolectric tests drive the book store home inside MainSlidingActivity: the category list, the
 * last-read row and recent header, the rolling welfare and barrage frame, the toolbar's shelf,
 * search and menu, night mode, and the category reload with its error text. setUp prepares
 * StubServer, clears readrecord, turns night mode off and sets an empty user before any test runs.
 * Tests that need shelf books insert them with addBook before launch builds the activity.
 * Background loads are awaited with StubServer.waitFor on a visible condition, not assumed to be
 * finished.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.StubServer;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.util.ScreenUtils;
import com.fenneLin.util.SkinManager;
import com.fenneLin.views.BookStoreFragment;
import com.liuyue.reader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookStoreHomeFragmentTest {
    /**
     * Both are set by launch, so a test must call launch before it touches them. The controller is
     * kept so that lifecycle steps such as pause().resume() can be replayed later.
     */
    private ActivityController<MainSlidingActivity> controller;
    private MainSlidingActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs first, before any table or activity is touched, so every later load in the test
        // goes through the stub.
        StubServer.use();
        // Empties readrecord so each test starts with no shelf books. The last-read and recent
        // assertions count only the rows the test itself adds.
        Config.getDatabase().delete("readrecord", null, null);
        // Night mode is static state shared across tests, so it is reset to day colours here.
        Config.ReaderSec.iNightmode = false;
        // The tests treat this empty user with id 0 as signed out. The menu then shows 未登录, and
        // the rolling frame asks for sign-in.
        InforSyn.getInstance().setUser(new InforSyn.User(0, "", ""));
    }

    private void launch() {
        // setup() runs create, start, postCreate, resume and visible, so the home's views exist
        // and its first loads have started when this returns.
        controller = Robolectric.buildActivity(MainSlidingActivity.class).setup();
        activity = controller.get();
    }

    private TextView textView(int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * Writes a text file named after the book into the app's files dir and records it in
     * readrecord. The body, name + 的正文, is what readerText later returns, so an assertion can tell
     * which book the reader opened.
     */
    private void addBook(String name, int chapter, long readTime) throws Exception {
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/" + name + ".txt";
        FileWriter writer = new FileWriter(path);
        writer.write(name + "的正文");
        writer.close();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("chapter", chapter);
        values.put("filepath", path);
        // readtime orders the books. With 旧书 at 1000 and 新书 at 2000, 新书 is the last read.
        values.put("readtime", readTime);
        Config.getDatabase().insert("readrecord", null, values);
    }

    private BookStoreFragment storePage() throws Exception {
        // The pager's first child is the default category page. This helper waits until its
        // adapter holds the three books the tests expect from the stub, and it is called again
        // after the title tap to show that the reload refills the page.
        final BookStoreFragment page = (BookStoreFragment) ((ViewGroup) activity.findViewById(R.id.vPager)).getChildAt(0);
        StubServer.waitFor(() -> page.getAdapter().getCount() == 3);
        return page;
    }

    private void waitForBarrages() throws Exception {
        // Waits for roll_fl to become visible, which the rolling-frame tests take as the point
        // where its lines are filled.
        StubServer.waitFor(() -> activity.findViewById(R.id.roll_fl).getVisibility() == View.VISIBLE);
    }

    @Test
    public void storeHomeListsTheCategoryBooksAndTheTitleTapReloads() throws Exception {
        launch();
        BookStoreFragment page = storePage();
        assertEquals("默认", ((TextView) ((ViewGroup) activity.findViewById(R.id.page_indicator)).getChildAt(0)).getText());
        assertTrue(((TextView) page.getAdapter().getView(0, null, page)).getText().toString().contains("青灯照雪"));
        // Passing an empty list through the 432 callback empties the adapter. The refill that
        // storePage then waits for can only come from the title tap's reload.
        page.OnNewDataArrived(432, 0, new ArrayList<Object>());
        assertEquals(0, page.getAdapter().getCount());
        textView(R.id.title_tv).performClick();
        storePage();
    }

    @Test
    public void lastReadRowShowsTheLastBookAndOpensIt() throws Exception {
        addBook("旧书", 5, 1000);
        addBook("新书", 0, 2000);
        launch();
        // 新书 has the larger readtime, so it is shown, and its stored chapter 0 appears as 第1章.
        assertEquals("最近阅读: 新书(第1章)", textView(R.id.lastread_title).getText().toString());
        activity.findViewById(R.id.lastread_standard_ll).performClick();
        // The expected body is the one addBook wrote for 新书, which shows that the row opened that
        // book's file.
        assertEquals("新书的正文", StubServer.readerText(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void emptyShelfHidesTheLastReadRow() {
        launch();
        // With no readrecord rows, the standard last-read row is removed from layout, not just
        // left blank.
        assertEquals(View.GONE, activity.findViewById(R.id.lastread_standard_ll).getVisibility());
    }

    @Test
    public void recentHeaderShowsThreeOfMoreBooks() throws Exception {
        // Written before launch so that the home built by launch sees head_style 1 and shows the
        // multi-book header lastread_ll.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putInt("head_style", 1).commit();
        // Book i gets chapter i and readtime i, so 书4 is the newest. Slot 1 shows 书4 (第4章), slot 2
        // shows 书3, slot 3 shows 书2 (第2章), and 书1 falls outside the three slots.
        for (int i = 1; i <= 4; i++) {
            addBook("书" + i, i, i);
        }
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lastread_ll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lastread_cover_rl3).getVisibility());
        assertEquals("第4章", textView(R.id.lastread_recommendTv1).getText().toString());
        assertEquals("第2章", textView(R.id.lastread_recommendTv3).getText().toString());
        activity.findViewById(R.id.lastread_cover_rl2).performClick();
        assertEquals("书3的正文", StubServer.readerText(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void rollingFrameSignsInThenOpensTheStylePage() throws Exception {
        launch();
        waitForBarrages();
        // line two waits one line below until it slides in
        assertEquals(ScreenUtils.dp2px(36), activity.findViewById(R.id.readred_ll_v2).getTranslationY(), 0);
        assertEquals("阅读领福利", textView(R.id.red_title_v1).getText().toString());
        // Only the shape of the generated barrage is checked: 书友, three digits, four asterisks,
        // four digits, then an amount in 元.
        assertTrue(textView(R.id.red_title_v2).getText().toString().matches("书友\\d{3}\\*{4}\\d{4}兑换[0-9.]+元红包"));
        assertEquals("开启阅读赚钱", textView(R.id.red_title_tips_v2).getText().toString());

        // While signed out, tapping the frame starts sign-in for a result. StubServer.signIn
        // completes it as 书友甲, after which the style page must open in a dialog.
        activity.findViewById(R.id.roll_fl).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        StubServer.signIn(signIn, activity);
        assertEquals("书友甲", InforSyn.getInstance().getUser().getNickName());
        View page = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertTrue(page != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("阅读领福利", ((TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) page).getChildAt(0)).getChildAt(0)).getChildAt(0)).getText());
        // Replaying resume is the point where the toolbar's left button is expected to carry the
        // new user's portrait under the tag_first tag.
        controller.pause().resume();
        assertEquals(InforSyn.getInstance().getUser().getPortrait(), activity.findViewById(R.id.toolbar_left_btn).getTag(R.id.tag_first));
    }

    @Test
    public void barragesRollRoundAndTakeUpdatesInPlace() throws Exception {
        launch();
        waitForBarrages();
        BookStoreHomeFragment home = BookStoreHomeFragment.getInstance();
        // A second style answer adds no second welfare line; its barrage request finds no server.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("server_url", "http://127.0.0.1:1").commit();
        BookMeta.MBookStoreStyle style = new BookMeta.MBookStoreStyle();
        style.title = "阅读领福利";
        ArrayList<BookMeta.MBookStoreStyle> styles = new ArrayList<BookMeta.MBookStoreStyle>();
        styles.add(style);
        // Sends the 437 callback with one style titled 阅读领福利, then the 553 callback with one
        // barrage update.
        home.OnNewDataArrived(437, 0, styles);
        com.fenneLin.entity.Barrage update = new com.fenneLin.entity.Barrage();
        update.phone = "199****0000";
        // An amount of 500 is expected to show as 5.0元, as the final assertion checks.
        update.amount = 500;
        update.timeDesc = "刚刚";
        ArrayList<com.fenneLin.entity.Barrage> updates = new ArrayList<com.fenneLin.entity.Barrage>();
        updates.add(update);
        home.OnNewDataArrived(553, 0, updates);
        // Lines change in turn: the welfare line, five barrages, then round to the welfare line and the update.
        final List<String> shown = new ArrayList<String>();
        // Each poll records both visible line texts. A title is added when it is new, or when it
        // last appeared more than two entries back. A line still on screen is therefore not
        // counted twice, while a line that comes round again is counted. Polling stops at eight
        // entries.
        StubServer.waitFor(() -> {
            for (int id : new int[] { R.id.red_title_v1, R.id.red_title_v2 }) {
                String title = textView(id).getText().toString();
                if (!shown.contains(title) || shown.lastIndexOf(title) < shown.size() - 2) {
                    shown.add(title);
                }
            }
            return shown.size() >= 8;
        });
        // shown.toString() is the failure message, so a wrong order prints the whole recorded
        // sequence.
        assertEquals(shown.toString(), "阅读领福利", shown.get(6));
        assertEquals(shown.toString(), "书友199****0000兑换5.0元红包", shown.get(7));
    }

    @Test
    public void toolbarOpensShelfSearchAndMenu() throws Exception {
        addBook("架上书", 2, 1);
        launch();
        // The right toolbar button reveals the shelf list. Its first item is the name of the one
        // seeded book, and tapping it opens that book's file.
        activity.findViewById(R.id.toolbar_right_btn).performClick();
        ListView shelf = (ListView) activity.findViewById(R.id.shelf_lv);
        assertEquals(View.VISIBLE, shelf.getVisibility());
        assertEquals("架上书", shelf.getAdapter().getItem(0));
        shelf.performItemClick(null, 0, 0);
        assertEquals("架上书的正文", StubServer.readerText(shadowOf(activity).getNextStartedActivity()));
        // Back is expected to close the shelf, leaving the search row and the menu button
        // reachable.
        activity.onBackPressed();

        activity.findViewById(R.id.search_rl).performClick();
        assertEquals(Cmcc_BsGoSearch.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.toolbar_left_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_ll).getVisibility());
        assertEquals("未登录", textView(R.id.menu_user_tv).getText().toString());
        // The signed-out avatar is checked by the resource its drawable was created from.
        assertEquals(R.drawable.user_head_icon_logout, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.toolbar_left_btn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nightModeRecoloursTheHome() throws Exception {
        launch();
        activity.findViewById(R.id.toolbar_left_btn).performClick();
        // Toggles night mode from the menu. The last-read title must take index 2 of the night
        // colours and the title bar index 0. A second tap must bring back index 2 of the day
        // colours.
        activity.findViewById(R.id.menu_night_tv).performClick();
        assertEquals(SkinManager.getInstance().nightColors[2].iValue, textView(R.id.lastread_title).getCurrentTextColor());
        assertEquals(SkinManager.getInstance().nightColors[0].iValue, textView(R.id.title_tv).getCurrentTextColor());
        activity.findViewById(R.id.menu_night_tv).performClick();
        assertEquals(SkinManager.getInstance().colors[2].iValue, textView(R.id.lastread_title).getCurrentTextColor());
    }

    @Test
    public void categoriesReloadAndAFailedLoadShowsTheError() throws Exception {
        launch();
        BookStoreHomeFragment home = BookStoreHomeFragment.getInstance();
        final TextView emptyView = textView(R.id.netrequest_emptyview);
        // The tap puts the empty view into a loading state. It stays visible until the reload
        // succeeds and then goes GONE.
        emptyView.performClick();
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        StubServer.waitFor(() -> emptyView.getVisibility() == View.GONE);
        // After the 30101 result with RESULT_OK, the indicator must hold exactly one tab.
        home.onActivityResult(30101, Activity.RESULT_OK, null);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.page_indicator)).getChildCount());

        // Localhost port 1 is set as the server, so the next load fails and the empty view shows
        // its retry text.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("server_url", "http://127.0.0.1:1").commit();
        emptyView.performClick();
        StubServer.waitFor(() -> emptyView.getText().toString().equals("加载失败，点击重试"));
        assertEquals(View.VISIBLE, emptyView.getVisibility());
    }
}

/*
 * Robolectric tests cover the book detail activity, opened the way the app opens it. setUp builds
 * the main activity, a test taps a store book or calls BookStoreStyleBaseFragment.openBook, and
 * showDetail builds the intent that main started. The tests check the detail's content,
 * recommendations, ads and comments, the failed-load retry, reading online, adding to the shelf,
 * ordering after sign-in, sharing, the chapter and comment pages, the shelf button and the status
 * ad. Expected texts are fetched from the same StubServer endpoints the app reads, so the
 * assertions do not hard-code book content.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.StubServer;
import com.fenneLin.application.MyApplication;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.PopupDialog;
import com.fenneLin.http.HttpEngine;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.views.BookStoreFragment;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.fenneLin.views.GridViewContainer;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Ydx_BsBookDetail_v2Test {
    /**
     * main is built once per test in setUp. controller and detail are replaced each time a detail
     * is built, so only the latest detail is driven.
     */
    private ActivityController<MainSlidingActivity> mainController;
    private MainSlidingActivity main;
    private ActivityController<Ydx_BsBookDetail_v2> controller;
    private Ydx_BsBookDetail_v2 detail;

    @Before
    public void setUp() throws Exception {
        StubServer.use();
        Config.getDatabase().delete("readrecord", null, null);
        InforSyn.getInstance().setUser(new InforSyn.User(0, "", ""));
        // The main activity hosts the store pages and is where openBook's intent is looked for, so
        // it must exist before any detail is opened.
        mainController = Robolectric.buildActivity(MainSlidingActivity.class).setup();
        main = mainController.get();
    }

    /** Opens the detail of the store page's book at that position, as a tap does. */
    private void tapStoreBook(int position) throws Exception {
        final BookStoreFragment page = (BookStoreFragment) ((ViewGroup) main.findViewById(R.id.vPager)).getChildAt(0);
        // Waits until the page lists more than position books, so the tap lands on a loaded row.
        StubServer.waitFor(() -> page.getAdapter().getCount() > position);
        page.performItemClick(null, position, 0);
        showDetail(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the detail of a book the store pages don't list. */
    private void openBook(long bookId, int bookStore) throws Exception {
        BookMeta.MBookSimpleInfo book = new BookMeta.MBookSimpleInfo();
        book.bookId = bookId;
        book.bookStore = bookStore;
        book.coverUrl = HttpEngine.url("/image/cover/" + bookId + ".png");
        BookStoreStyleBaseFragment.openBook(book);
        showDetail(shadowOf(main).getNextStartedActivity());
    }

    private void showDetail(Intent intent) throws Exception {
        // Checks the intent's target before building it, so a wrong target fails here and not in a
        // later wait.
        assertEquals(Ydx_BsBookDetail_v2.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(Ydx_BsBookDetail_v2.class, intent).setup();
        detail = controller.get();
        // The detail's fields are only checked after content_wrap has turned visible.
        StubServer.waitFor(() -> detail.findViewById(R.id.content_wrap).getVisibility() == View.VISIBLE);
    }

    /**
     * The tap goes to the parent of the view with that id. The tests read the buttons' visibility
     * from the same parent.
     */
    private void click(int id) {
        ((View) detail.findViewById(id).getParent()).performClick();
    }




    @Test
    public void detailShowsTheBookItsRecommendationsAdsAndComments() throws Exception {
        tapStoreBook(0);
        assertEquals("青灯照雪", ((TextView) detail.findViewById(R.id.bookname_tv)).getText().toString());
        // The reply text and the list are awaited together, since each fills on its own.
        StubServer.waitFor(() -> ((TextView) detail.findViewById(R.id.reply_tv)).getText().length() > 0
                && ((ListView) detail.findViewById(R.id.listview)).getAdapter().getCount() > 2);
        ListView list = (ListView) detail.findViewById(R.id.listview);
        // two recommendations, the ad slot before the second, and the ads left over after them
        assertEquals(BookMeta.MBookStoreStyle.class, list.getAdapter().getItem(1).getClass());
        assertNotNull(((BookMeta.MBookStoreStyle) list.getAdapter().getItem(1)).bannerItem);
        assertTrue(list.getAdapter().getCount() >= 4);
        // The expected reply comes from the comment count endpoint for book 101 in store 1, the
        // book at position 0.
        String newestComment = new org.json.JSONObject(StubServer.get("/book/comments/count?bookId=101&bookStore=1")).getString("reply");
        assertEquals(newestComment, ((TextView) detail.findViewById(R.id.reply_tv)).getText().toString());
    }

    @Test
    public void failedDetailShowsTheErrorAndItsRetryReloads() throws Exception {
        // Localhost port 1 as the server makes the first detail load fail.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("server_url", "http://127.0.0.1:1").commit();
        BookMeta.MBookSimpleInfo book = new BookMeta.MBookSimpleInfo();
        book.bookId = 101;
        book.bookStore = 1;
        book.coverUrl = HttpEngine.url("/image/cover/101.png");
        BookStoreStyleBaseFragment.openBook(book);
        // Built directly rather than through showDetail, because content_wrap never turns visible
        // while the load fails.
        controller = Robolectric.buildActivity(Ydx_BsBookDetail_v2.class, shadowOf(main).getNextStartedActivity()).setup();
        detail = controller.get();
        final TextView emptyView = (TextView) detail.findViewById(R.id.netrequest_emptyview);
        StubServer.waitFor(() -> emptyView.getText().toString().equals("加载失败，点击重试"));
        // Preparing the stub again before the retry tap lets the reload succeed.
        StubServer.use();
        emptyView.performClick();
        StubServer.waitFor(() -> detail.findViewById(R.id.content_wrap).getVisibility() == View.VISIBLE);
    }

    @Test
    public void readOnlineOpensTheFirstChapterFromTheOnlineCache() throws Exception {
        tapStoreBook(0);
        click(R.id.readonline_btn);
        Intent reader = StubServer.waitForStarted(detail, TextReader.class);
        // The reader's file must sit in the online cache folder for book 101.
        assertTrue(reader.getStringExtra("filename").contains("/.iBook_tmp123/Books/OnlineA/101/"));
        assertTrue(StubServer.readerText(reader).startsWith(new org.json.JSONObject(StubServer.get("/book/chapter?bookId=101&chapterId=1")).getString("text")));
    }

    @Test
    public void readOnlineFetchesAChapterGivenAsData() throws Exception {
        // Book 104 in store 3 is not on the store pages. Its chapter is expected from the data
        // endpoint with data 104:1, not from bookId and chapterId.
        openBook(104, 3);
        click(R.id.readonline_btn);
        assertEquals(new org.json.JSONObject(StubServer.get("/book/chapter/data?data=104:1")).getString("text"),
                StubServer.readerText(StubServer.waitForStarted(detail, TextReader.class)));
    }

    @Test
    public void addToShelfAddsTheBookOnceSwitchesToReadingAndHeadsTheHome() throws Exception {
        tapStoreBook(1);
        click(R.id.addtobookshelf_btn);
        // Position 1 is 长河落星录, book 102. Adding it must hide the add button's container and show
        // read-online in its place.
        StubServer.waitFor(() -> ((View) detail.findViewById(R.id.addtobookshelf_btn).getParent()).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, ((View) detail.findViewById(R.id.readonline_btn).getParent()).getVisibility());
        // The added book also becomes the shelf's last-read item.
        assertEquals("长河落星录", BookShelfManager.getInstance().getLastReadItem().iName);
        // The shelf event for 102 reaches the sync log in the background, so the log is polled.
        StubServer.waitFor(() -> StubServer.get("/sync/events?bookId=102").contains("\"shelf\":1"));
        // A second add only shows a toast, and the recent list keeps one entry.
        assertEquals("~该书籍已在书架中~", StubServer.toastAfter(() -> click(R.id.addtobookshelf_btn)));
        assertEquals(1, BookShelfManager.getInstance().getRecentItems().size());
        // Replaying the main activity's resume must refresh its last-read row, which then names
        // the added book at 第1章.
        mainController.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lastread_standard_ll).getVisibility());
        assertEquals("最近阅读: 长河落星录(第1章)", ((TextView) main.findViewById(R.id.lastread_title)).getText().toString());
        click(R.id.readonline_btn);
        assertTrue(StubServer.readerText(StubServer.waitForStarted(detail, TextReader.class))
                .startsWith(new org.json.JSONObject(StubServer.get("/book/chapter?bookId=102&chapterId=1")).getString("text")));
    }

    @Test
    public void epubWithoutPreviewAndOffShelfBookAreNotRead() throws Exception {
        tapStoreBook(2);
        // Position 2 cannot be read online before it is added.
        assertEquals("本书不支持预览,请先加入书架", StubServer.toastAfter(() -> click(R.id.readonline_btn)));
        // Book 105 in store 1 gives the off-shelf toast.
        openBook(105, 1);
        assertEquals("此书已经下架", StubServer.toastAfter(() -> click(R.id.readonline_btn)));
    }

    @Test
    public void orderingNeedsSignInStaysUnpaidAndOpensTheBookOncePaid() throws Exception {
        // Position 2 is book 103. Adding it while signed out must start sign-in for a result with
        // request code 100.
        tapStoreBook(2);
        click(R.id.addtobookshelf_btn);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the request it found.
        StubServer.waitFor(() -> (request[0] = shadowOf(detail).getNextStartedActivityForResult()) != null);
        assertEquals(100, request[0].requestCode);
        StubServer.signIn(request[0], detail);
        // Resuming after sign-in lets the detail carry on with the order.
        controller.resume();
        // unpaid: the dialog offers the VIP page, where the billing stand-in leaves it unpaid
        StubServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog && ShadowDialog.getLatestDialog().isShowing());
        PopupDialog dialog = (PopupDialog) ShadowDialog.getLatestDialog();
        assertEquals("余额不足", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        // The balance dialog names the signed-in account.
        assertEquals("书友甲", ((TextView) dialog.findViewById(R.id.account_tv)).getText().toString());
        assertEquals("支付未完成", StubServer.toastAfter(() -> dialog.findViewById(R.id.ok_btn).performClick()));
        // -1 here, against a positive id after payment, shows that the book is recorded locally
        // only once it is paid.
        assertEquals(-1, Config.getUniqueIdByBid(103, 1, new int[1]));

        // a confirmation, then paid by the test's own call
        click(R.id.addtobookshelf_btn);
        StubServer.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        PopupDialog confirm = (PopupDialog) ShadowDialog.getLatestDialog();
        assertEquals("订购确认", ((TextView) confirm.findViewById(R.id.title_tv)).getText().toString());
        // The test pays through the billing endpoint for this user before confirming, so the
        // confirm finds 103 paid.
        StubServer.get("/billing/pay?userId=" + InforSyn.getInstance().getUser().getUserId() + "&bookId=103");
        confirm.findViewById(R.id.ok_btn).performClick();
        Intent reader = StubServer.waitForStarted(detail, TextReader.class);
        assertTrue(Config.getUniqueIdByBid(103, 1, new int[1]) > 0);
        String text = StubServer.readerText(reader);
        assertTrue(text.contains(new org.json.JSONObject(StubServer.get("/book/chapter?bookId=103&chapterId=1")).getString("text")));
        // back from the reader, read opens the bought book again
        controller.pause().resume();
        click(R.id.readonline_btn);
        assertEquals(text, StubServer.readerText(StubServer.waitForStarted(detail, TextReader.class)));
    }

    @Test
    public void shareSendsTheBookLinkAndReportsIt() throws Exception {
        StubServer.acceptShares();
        tapStoreBook(0);
        click(R.id.addtobooklist_btn);
        PopupDialog dialog = (PopupDialog) ShadowDialog.getLatestDialog();
        GridViewContainer grid = (GridViewContainer) dialog.getContentView();
        // The share dialog's grid must offer four targets, and the first is picked.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // The shared text must carry the book's share link, and a share event for 101 must reach
        // the sync log.
        assertTrue(StubServer.sharedText(detail).contains("/share/book/101"));
        StubServer.waitFor(() -> StubServer.get("/sync/events?bookId=101").contains("\"share\":1"));
    }

    @Test
    public void chapterListAndCommentsOpenWithThisBook() throws Exception {
        tapStoreBook(0);
        click(R.id.chapter_tv);
        Intent contents = shadowOf(detail).getNextStartedActivity();
        assertEquals(Detail_BookContents.class.getName(), contents.getComponent().getClassName());
        Activity chapters = Robolectric.buildActivity(Detail_BookContents.class, contents).setup().get();
        // The chapter list is the first child of the content view. Its adapter is awaited because
        // it is set only after loading.
        final ListView list = (ListView) ((ViewGroup) chapters.findViewById(android.R.id.content)).getChildAt(0);
        StubServer.waitFor(() -> list.getAdapter() != null);
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("第一章"));
        click(R.id.count_tv);
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(Activity_BookRelatedCommentTopics.class.getName(), comments.getComponent().getClassName());
        // The comments page receives the book's title in the BookName extra.
        assertEquals("青灯照雪", comments.getStringExtra("BookName"));
    }

    @Test
    public void shelfButtonGoesBackToTheShelfTab() throws Exception {
        tapStoreBook(0);
        detail.findViewById(R.id.toolbar_right_btn).performClick();
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainSlidingActivity.class.getName(), back.getComponent().getClassName());
        // The intent back to main must carry FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Robolectric.buildActivity(MainSlidingActivity.class, back).setup();
        // Building main from that intent must show the shelf list and leave
        // MyApplication.backToShelf false.
        assertEquals(View.VISIBLE, MainSlidingActivity.getInstance().findViewById(R.id.shelf_lv).getVisibility());
        assertTrue(!MyApplication.backToShelf);
    }

    @Test
    public void manyReturnsShowTheStatusAd() throws Exception {
        tapStoreBook(0);
        // returnCount is static and is set to 6 before a replayed resume. That resume must show an
        // AlertDialog titled with the first item of the first /store/status entry.
        BookShelfManager.returnCount = 6;
        controller.pause().resume();
        StubServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        String adTitle = new org.json.JSONArray(StubServer.get("/store/status")).getJSONObject(0).getJSONArray("items").getJSONObject(0).getString("title");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(adTitle, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }
}

/*
 * Tests the shared-local-book detail screen against the StubServer backend. Each test opens the
 * screen with a bookId extra (and an optional posterId) and waits for its list to show. It then
 * clicks share, save, download or a header row and checks views, toasts, started intents, and the
 * server's /sync/events and /cloud/files answers. Before each test, setUp points the app at the
 * server, empties the readrecord table and sets user 0. open closes any earlier screen, and close
 * takes the screen down after each test.
 */
package com.fenneLin.activityComm;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.StubServer;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.PopupDialog;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.views.GridViewContainer;
import com.liuyue.reader.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner gives each test an application and a main looper, which
 * StubServer.waitFor drives.
 */
@RunWith(RobolectricTestRunner.class)
public class Activity_StarShareLocalBookDetailTest {
    /**
     * Kept so close can take the screen through pause, stop and destroy; it is null while no
     * screen is open.
     */
    private ActivityController<Activity_StarShareLocalBookDetail> controller;
    private Activity_StarShareLocalBookDetail page;

    @Before
    public void setUp() throws Exception {
        StubServer.use();
        // Empties the readrecord table so every test starts with no rows in it.
        Config.getDatabase().delete("readrecord", null, null);
        // User 0 has empty names; tests that need an account set a different user after this.
        InforSyn.getInstance().setUser(new InforSyn.User(0, "", ""));
    }

    private void open(String bookId, String posterId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_StarShareLocalBookDetail.class)
                .putExtra("bookId", bookId).putExtra("bookName", "书").putExtra("posterId", posterId);
        // Closing first lets one test open the screen a second time without leaving the first one
        // alive.
        close();
        controller = Robolectric.buildActivity(Activity_StarShareLocalBookDetail.class, intent).setup();
        page = controller.get();
        // A visible list is the sign that the book's info has loaded. aFailedLoadShowsTheError
        // builds its screen without this wait.
        StubServer.waitFor(() -> page.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
    }

    /** Closes the page as Android does, so it hears the cloud disk no more. */
    @After
    public void close() {
        // Does nothing when no screen is open, so both open and the @After run can call it.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Signed in with the cloud disk too, as the screen's own sign-ins leave a user. */
    private void openSignedIn(String bookId) throws Exception {
        // Sets user 10004 before the screen opens, so the screen starts with that account.
        InforSyn.getInstance().setUser(new InforSyn.User(10004, "孤灯客", ""));
        open(bookId, null);
        // Logs the cloud disk in directly and waits for isLogin, so the tests that use this method
        // skip the screen's own sign-in steps.
        FileSynHelper.getInstance().loginBaiduYun(page, false);
        StubServer.waitFor(() -> FileSynHelper.getInstance().isLogin(page));
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }


    /** How often the server heard that book saved. */
    private int savesOf(long localBookId) throws Exception {
        // optInt gives 0 when the answer has no "save" key, so a book that was never saved counts
        // 0.
        return new JSONObject(StubServer.get("/sync/events?localBookId=" + localBookId)).optInt("save");
    }

    private String cloudFiles() throws Exception {
        // The user id is read at call time, so the list is for whichever account is set at that
        // moment.
        return StubServer.get("/cloud/files?userId=" + InforSyn.getInstance().getUser().getUserId());
    }

    @Test
    public void pageShowsTheAttachedBookItsTopicPosterAndRelatedBooks() throws Exception {
        open("9001", null);
        // The expected topic name and reply count come from the same server rather than being
        // written into the test.
        JSONObject info = new JSONObject(StubServer.get("/localbook/info?bookId=9001"));
        assertEquals("竹窗夜话", ((TextView) page.findViewById(R.id.bookname_tv)).getText().toString());
        // The count text is the topic name, "(" and the reply count, with no closing bracket; a
        // topic X with 3 replies gives "X(3".
        assertEquals(info.getString("topicName") + "(" + info.getJSONObject("book").getInt("topicReplyCount"), text(R.id.tv_ReadCount));
        assertEquals(View.VISIBLE, page.findViewById(R.id.user_linear).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.netrequest_emptyview).getVisibility());
        // The first child of bookstorestyle_24 is the related-books heading, built from the book's
        // name.
        assertEquals("《竹窗夜话》的书友还在看", ((TextView) ((android.view.ViewGroup) page.findViewById(R.id.bookstorestyle_24)).getChildAt(0)).getText().toString());
        assertEquals(2, ((ListView) page.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void shareSendsTheBookLink() throws Exception {
        // Registers a text/plain ACTION_SEND activity so the share chooser has a target.
        StubServer.acceptShares();
        open("9001", null);
        // fx_ll opens a PopupDialog whose content is the share grid, and clicking item 0 picks the
        // first target.
        page.findViewById(R.id.fx_ll).performClick();
        ((GridViewContainer) ((PopupDialog) ShadowDialog.getLatestDialog()).getContentView()).performItemClick(null, 0, 0);
        // sharedText waits for the chooser intent and reads the text from the intent wrapped
        // inside it.
        assertTrue(StubServer.sharedText(page).contains("/share/localbook/9001"));
    }

    @Test
    public void saveSignsInTwiceThenSavesToTheCloudDisk() throws Exception {
        open("9001", null);
        page.findViewById(R.id.zc_ll).performClick();
        // With user 0, the save click starts the sign-in screen for a result with request code
        // 200.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(200, request.requestCode);
        // signIn fills in the name, submits, and hands the sign-in screen's result back to this
        // page.
        StubServer.signIn(request, page, "书友乙");
        // The two waits are the cloud-disk login that follows the app sign-in and the page's list
        // coming back.
        StubServer.waitFor(() -> FileSynHelper.getInstance().isLogin(page));
        StubServer.waitFor(() -> page.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        // Counted after sign-in, so only the save from the next click is measured.
        final int saves = savesOf(9001);
        page.findViewById(R.id.zc_ll).performClick();
        // The file listing and the server's save count are waited on separately, since each can
        // show up at a different moment.
        StubServer.waitFor(() -> cloudFiles().contains("竹窗夜话"));
        StubServer.waitFor(() -> savesOf(9001) == saves + 1);
        // A third click, on a book already in the cloud disk, gives the toast 已经上传云盘 rather than a
        // second upload.
        assertEquals("已经上传云盘", StubServer.toastAfter(() -> page.findViewById(R.id.zc_ll).performClick()));
    }

    @Test
    public void downloadShowsTipsOnceThenPutsTheBookOnTheShelf() throws Exception {
        openSignedIn("9001");
        page.findViewById(R.id.xz_ll).performClick();
        // The first download click shows a tips PopupDialog instead of downloading at once.
        PopupDialog tips = (PopupDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tips.findViewById(R.id.title_tv)).getText().toString().contains("1秒高速转存"));
        // The download begins only once ok_btn is pressed, and the shelf's last-read item appears
        // when it is done.
        tips.findViewById(R.id.ok_btn).performClick();
        StubServer.waitFor(() -> BookShelfManager.getInstance().getLastReadItem() != null);
        BookShelfItem item = BookShelfManager.getInstance().getLastReadItem();
        assertEquals("竹窗夜话", item.iName);
        FileInputStream in = new FileInputStream(item.iFilePath);
        String text = new String(in.readAllBytes(), "UTF-8");
        in.close();
        // The file's text must equal what the server's download path returns for this user and
        // file.
        assertEquals(StubServer.get("/cloud/download?userId=10004&path=/apps/reader/竹窗夜话.txt"), text);

        // Reset so the check below sees only dialogs from the reopened screen.
        ShadowDialog.reset();
        open("9001", null);
        page.findViewById(R.id.xz_ll).performClick();
        // On the second download the tips are not shown again.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PopupDialog);
    }

    @Test
    public void aBookWithoutAllChecksumsIsNeitherSavedNorDownloaded() throws Exception {
        openSignedIn("9002");
        // The config flag is set before the clicks; both buttons are expected to stop at the
        // checksum toast for book 9002.
        Config.PutBoolean("down_book_tips", true);
        assertEquals("书籍存在异常无法转存！", StubServer.toastAfter(() -> page.findViewById(R.id.zc_ll).performClick()));
        assertEquals("书籍存在异常无法下载！", StubServer.toastAfter(() -> page.findViewById(R.id.xz_ll).performClick()));
    }

    @Test
    public void aFailedUploadSavesNothingAndCanBeTriedAgain() throws Exception {
        openSignedIn("9003");
        // Book 9003's upload is expected to fail: after two tries nothing is in the cloud files
        // and the save count is unchanged.
        int saves = savesOf(9003);
        // toastAfter only waits for some toast here; its text isn't checked.
        StubServer.toastAfter(() -> page.findViewById(R.id.zc_ll).performClick());
        assertFalse(cloudFiles().contains("灯下旧梦"));
        StubServer.toastAfter(() -> page.findViewById(R.id.zc_ll).performClick());
        assertEquals(saves, savesOf(9003));
    }

    @Test
    public void aClosedPageUploadsNothingWhenAnotherAccountSignsInToTheCloud() throws Exception {
        // The first account, 10002, saves book 9001, which leaves the cloud disk logged in; then
        // its screen is closed.
        InforSyn.getInstance().setUser(new InforSyn.User(10002, "南山拾书", ""));
        open("9001", null);
        page.findViewById(R.id.zc_ll).performClick();
        StubServer.waitFor(() -> FileSynHelper.getInstance().isLogin(page));
        StubServer.toastAfter(() -> page.findViewById(R.id.zc_ll).performClick());
        assertTrue(cloudFiles().contains("竹窗夜话"));
        close();

        // A second account opens book 9003 on a new screen. Its click must not report 已经上传云盘, and
        // its own file list must stay empty, so the closed first screen did nothing on this login.
        InforSyn.getInstance().setUser(new InforSyn.User(10003, "听雨楼主", ""));
        open("9003", null);
        page.findViewById(R.id.zc_ll).performClick();
        StubServer.waitFor(() -> FileSynHelper.getInstance().isLogin(page));
        StubServer.waitFor(() -> page.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        assertFalse("已经上传云盘".equals(StubServer.toastAfter(() -> page.findViewById(R.id.zc_ll).performClick())));
        assertEquals(0, new JSONObject(cloudFiles()).getJSONArray("files").length());
    }

    @Test
    public void posterAndTopicRowsOpenTheirScreens() throws Exception {
        // posterId is passed as the string "10005".
        open("9001", "10005");
        page.findViewById(R.id.user_linear).performClick();
        Intent personal = shadowOf(page).getNextStartedActivity();
        assertEquals(Activity_StarShareTopicPersonal.class.getName(), personal.getComponent().getClassName());
        // getLongExtra gives 0 when the extra is missing or isn't a long, so 10005 shows the
        // string id was passed on as a long.
        assertEquals(10005L, personal.getLongExtra("default_intent_key", 0));
        page.findViewById(R.id.redpush_linear).performClick();
        Intent topic = shadowOf(page).getNextStartedActivity();
        assertEquals(Activity_ShuBar_Active_Detail.class.getName(), topic.getComponent().getClassName());
        // The topic row opens the topic screen with topic id 1, from the server's info for book
        // 9001.
        assertEquals(1L, topic.getLongExtra("default_intent_key", 0));
    }

    @Test
    public void aFailedLoadShowsTheError() throws Exception {
        // Points server_url at port 1 on localhost; the test then waits for NetRequestEmptyView's
        // error text, state 2.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("server_url", "http://127.0.0.1:1").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_StarShareLocalBookDetail.class)
                .putExtra("bookId", "9001").putExtra("bookName", "书");
        // Built here without open, because open would wait for the list to become visible.
        controller = Robolectric.buildActivity(Activity_StarShareLocalBookDetail.class, intent).setup();
        page = controller.get();
        StubServer.waitFor(() -> text(R.id.netrequest_emptyview).equals("加载失败，点击重试"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.netrequest_emptyview).getVisibility());
    }
}

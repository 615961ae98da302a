/*
 * Tests the topic detail screen, Activity_ShuBar_Active_Detail, against StubServer. It reads row
 * texts from the PullToRefreshListView's unwrapped adapter and checks paging, reply expansion,
 * likes, new comments, the options menu, batch saving, long presses and load errors. Each test
 * opens a topic by id through the default_intent_key extra. Sign-in requests are answered with
 * StubServer.signIn and its default name. Before each test, setUp points the app at the server and
 * sets user 0.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenneLin.StubServer;
import com.fenneLin.dialog.PopupDialog;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.views.GridViewContainer;
import com.fenneLin.views.PullToRefreshListView;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookBarDetailBaseActivityTest {
    private ActivityController<Activity_ShuBar_Active_Detail> controller;
    private Activity_ShuBar_Active_Detail topic;

    @Before
    public void setUp() throws Exception {
        StubServer.use();
        // With user 0, any action that needs an account starts the sign-in screen.
        InforSyn.getInstance().setUser(new InforSyn.User(0, "", ""));
    }

    private void open(long topicId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_ShuBar_Active_Detail.class)
                .putExtra("default_intent_key", topicId).putExtra("default_intent_key2", 0);
        controller = Robolectric.buildActivity(Activity_ShuBar_Active_Detail.class, intent).setup();
        // No wait happens here; each test waits for the rows it needs.
        topic = controller.get();
    }

    private ListAdapter adapter() {
        // getInnerAdapter skips the header wrapper, so index 0 is the first data row rather than a
        // header.
        return ((PullToRefreshListView) topic.findViewById(R.id.listView)).getInnerAdapter();
    }

    /** The rows' texts, in the list's order. */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        // adapter() is checked on each pass, so an unset adapter gives an empty list. Each row
        // view must be a TextView.
        for (int i = 0; adapter() != null && i < adapter().getCount(); i++) {
            // Fresh rows are built with null convertView and parent, so the text comes from the
            // adapter's data and not from views on screen.
            rows.add(((TextView) adapter().getView(i, null, null)).getText().toString());
        }
        return rows;
    }

    private void waitForRow(final String row) throws Exception {
        StubServer.waitFor(() -> rows().contains(row));
    }

    private String text(int id) {
        return ((TextView) topic.findViewById(id)).getText().toString();
    }


    private void signIn() throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(topic).getNextStartedActivityForResult();
        // The topic screen asks for sign-in with request code 100.
        assertEquals(100, request.requestCode);
        StubServer.signIn(request, topic);
    }

    @Test
    public void topicShowsHotCommentsThenAllCommentsAndPagesBothWays() throws Exception {
        open(1);
        waitForRow("全部评论(5)");
        List<String> rows = rows();
        // hot: header, 1001 with two of its three replies and "查看更多", 1003; then all comments' first page
        assertEquals("热门评论", rows.get(0));
        assertEquals("查看更多", rows.get(4));
        // Rows 1–4 and rows 7–10 hold the same texts, so the first all-comments page starts with
        // the same block as the hot list. The 14 rows leave three after row 10.
        assertEquals(6, rows.indexOf("全部评论(5)"));
        assertEquals(rows.subList(1, 5), rows.subList(7, 11));
        assertEquals(14, rows.size());
        // The comment counter matches the 5 in the all-comments row.
        assertEquals("5", text(R.id.comment_atntv));
        assertEquals(View.GONE, topic.findViewById(R.id.netrequest_emptyview).getVisibility());

        // Type 1 fetches the next page and adds two rows (14 to 16). A second call finds no more
        // and shows ~没有更多数据~.
        topic.onListRefresh(1);
        StubServer.waitFor(() -> rows().size() == 16);
        assertEquals("~没有更多数据~", StubServer.toastAfter(() -> topic.onListRefresh(1)));
        // Type 0 reloads from the start, so the list goes back to 14 rows instead of growing.
        topic.onListRefresh(0);
        StubServer.waitFor(() -> rows().size() == 14);

        // A new intent for topic 2 must replace the content; topic 2 has no comments, so its
        // all-comments row carries the empty text.
        controller.newIntent(new Intent(topic, Activity_ShuBar_Active_Detail.class).putExtra("default_intent_key", 2L));
        waitForRow("全部评论(0)\n还没有评论");
    }

    @Test
    public void moreRepliesReplaceTheirRowAndAReplyLandsUnderItsComment() throws Exception {
        open(1);
        waitForRow("全部评论(5)");
        // Clicking the 查看更多 row at index 10 fetches the rest of that comment's replies. A reply
        // takes the row's place, the count stays 14, and the hot part's 查看更多 at 4 is untouched.
        adapter().getView(10, null, null).performClick();
        StubServer.waitFor(() -> !rows().get(10).equals("查看更多"));
        assertEquals(14, rows().size());
        assertEquals("查看更多", rows().get(4));

        // comment 1002 is at 11 with its reply at 12; a reply to it goes in at 13
        adapter().getView(11, null, null).performClick();
        // The reply needs an account, so the click first asks for sign-in.
        signIn();
        PopupDialog panel = (PopupDialog) ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(R.id.input_et)).setText("我也这么觉得");
        assertEquals("回复评论成功", StubServer.toastAfter(() -> panel.findViewById(R.id.send_btn).performClick()));
        // Only the one new row is added (14 to 15), at 13, right after comment 1002's existing
        // reply.
        StubServer.waitFor(() -> rows().size() == 15);
        assertEquals("书友甲：我也这么觉得", rows().get(13));
    }

    @Test
    public void likeCountsOnce() throws Exception {
        open(1);
        waitForRow("全部评论(5)");
        topic.findViewById(R.id.like_ll).performClick();
        signIn();
        // The like is counted once, as 6. A second click gives 您已点过赞, and the counter doesn't
        // move.
        StubServer.waitFor(() -> text(R.id.like_atntv).equals("6"));
        assertEquals("您已点过赞", StubServer.toastAfter(() -> topic.findViewById(R.id.like_ll).performClick()));
        assertEquals("6", text(R.id.like_atntv));
    }

    @Test
    public void aPublishedCommentReloadsTheListAndCounts() throws Exception {
        // As user 10004 the comment click opens the publish screen directly, with request code 300
        // and no sign-in.
        InforSyn.getInstance().setUser(new InforSyn.User(10004, "孤灯客", ""));
        open(1);
        waitForRow("全部评论(5)");
        topic.findViewById(R.id.comment_ll).performClick();
        ShadowActivity.IntentForResult request = shadowOf(topic).getNextStartedActivityForResult();
        assertEquals(300, request.requestCode);
        Activity publish = Robolectric.buildActivity(BookBarBookSharePublish.class, request.intent).setup().get();
        // The edit text is child 0 of the publish screen's content root, and the send button is
        // child 1 of the same parent.
        EditText content = (EditText) ((android.view.ViewGroup) ((android.view.ViewGroup) publish.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        content.setText("新的评论");
        ((android.view.ViewGroup) content.getParent()).getChildAt(1).performClick();
        StubServer.waitFor(publish::isFinishing);
        // No result is handed back to the topic screen here, yet its counter and list are expected
        // to show 6.
        assertEquals("6", text(R.id.comment_atntv));
        waitForRow("全部评论(6)");
    }

    @Test
    public void optionsToggleAuthorOnlyOpenTheComplaintAndShareTheTopic() throws Exception {
        StubServer.acceptShares();
        InforSyn.getInstance().setUser(new InforSyn.User(10004, "孤灯客", ""));
        open(1);
        waitForRow("全部评论(5)");
        // The options button must be visible for this signed-in user.
        assertEquals(View.VISIBLE, topic.findViewById(R.id.toolbar_right_btn).getVisibility());

        topic.findViewById(R.id.toolbar_right_btn).performClick();
        // btn_one switches to the author's comments only: 2 comments in 4 rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick();
        waitForRow("全部评论(2)");
        assertEquals(4, rows().size());

        topic.findViewById(R.id.toolbar_right_btn).performClick();
        // btn_two opens the complaint screen for a result, carrying topic id 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_two).performClick();
        ShadowActivity.IntentForResult complaint = shadowOf(topic).getNextStartedActivityForResult();
        assertEquals(Activity_ShuBar_Topic_Complaint.class.getName(), complaint.intent.getComponent().getClassName());
        assertEquals(1L, complaint.intent.getLongExtra("default_intent_key", 0));

        topic.findViewById(R.id.toolbar_right_btn).performClick();
        // btn_three opens the share grid; item 1 is its second target.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_three).performClick();
        GridViewContainer grid = (GridViewContainer) ((PopupDialog) ShadowDialog.getLatestDialog()).getContentView();
        grid.performItemClick(null, 1, 0);
        assertTrue(StubServer.sharedText(topic).contains("/share/topic/1"));
        // The share is also reported to the server, which counts it under the topic in
        // /sync/events.
        StubServer.waitFor(() -> StubServer.get("/sync/events?topicId=1").contains("\"share\":1"));

        // With the server at port 1, asking for the share link fails: the toast 分享失败 shows and the
        // dialog closes.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("server_url", "http://127.0.0.1:1").commit();
        topic.findViewById(R.id.toolbar_right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_three).performClick();
        GridViewContainer failing = (GridViewContainer) ((PopupDialog) ShadowDialog.getLatestDialog()).getContentView();
        assertEquals("分享失败", StubServer.toastAfter(() -> failing.performItemClick(null, 1, 0)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void batchSavingSignsInTwiceThenSavesTheHeldBooks() throws Exception {
        open(1);
        waitForRow("全部评论(5)");
        // share_ll moves the topic's books to the cloud; with user 0 it asks for sign-in first.
        topic.findViewById(R.id.share_ll).performClick();
        signIn();
        // The count dialog appears only after sign-in has finished, so the test waits for a
        // showing PopupDialog.
        StubServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog && ShadowDialog.getLatestDialog().isShowing());
        PopupDialog dialog = (PopupDialog) ShadowDialog.getLatestDialog();
        // The message counts 2 books in the topic, yet the toast reports 1 moved, and that book,
        // 山居笔记, must be in the user's cloud files.
        assertTrue(((TextView) dialog.findViewById(R.id.message_tv)).getText().toString().startsWith("本帖共有【2】本小说"));
        assertEquals("已搬1本书到云书库", StubServer.toastAfter(() -> dialog.findViewById(R.id.ok_btn).performClick()));
        // The user id is read after sign-in, so it is the account that signIn set.
        String files = StubServer.get("/cloud/files?userId=" + InforSyn.getInstance().getUser().getUserId());
        assertTrue(files, files.contains("山居笔记"));
    }

    @Test
    public void anEmptyTopicSaysSoAndItsEmptyBookListCanBeAskedForAgain() throws Exception {
        InforSyn.getInstance().setUser(new InforSyn.User(10004, "孤灯客", ""));
        open(2);
        // Topic 2 has no comments, so the all-comments row carries the empty text.
        waitForRow("全部评论(0)\n还没有评论");
        assertEquals("木有书籍！", StubServer.toastAfter(() -> topic.findViewById(R.id.share_ll).performClick()));
        // A second click asks again and gets the same toast.
        assertEquals("木有书籍！", StubServer.toastAfter(() -> topic.findViewById(R.id.share_ll).performClick()));
    }

    @Test
    public void longPressOnACommentOpensItsRepliesAndOnTheTopicDoesNothing() throws Exception {
        open(1);
        waitForRow("全部评论(5)");
        PullToRefreshListView list = (PullToRefreshListView) topic.findViewById(R.id.listView);
        // The first child on screen is the topic's header. A long press there is handled,
        // returning true, but starts no screen.
        assertTrue(list.getChildAt(0).performLongClick());
        assertNull(shadowOf(topic).getNextStartedActivity());
        // The header count is added so the list position points at data row 11, comment 1002 in
        // the reply test above.
        int position = list.getHeaderViewsCount() + 11;
        list.setSelection(position);
        // Waits until that position is laid out, so getChildAt below finds its row.
        StubServer.waitFor(() -> list.getLastVisiblePosition() >= position);
        // A child index counts from the first visible position, not from the top of the list.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // a finger held on the row
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        // Only ACTION_DOWN is sent, with no UP, so the long press fires once waitFor moves the
        // looper clock past the long-press timeout.
        Intent replies = StubServer.waitForStarted(topic, Activity_StarShareTopicReplyDetail.class);
        assertEquals(Activity_StarShareTopicReplyDetail.class.getName(), replies.getComponent().getClassName());
        // The replies screen gets comment id 1002 in default_intent_key2.
        assertEquals(1002L, replies.getLongExtra("default_intent_key2", 0));
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorAndItsRetryReloads() throws Exception {
        // The first load goes to port 1, so it fails and the error text shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("server_url", "http://127.0.0.1:1").commit();
        open(1);
        StubServer.waitFor(() -> text(R.id.netrequest_emptyview).equals("加载失败，点击重试"));
        assertEquals(View.VISIBLE, topic.findViewById(R.id.netrequest_emptyview).getVisibility());
        // StubServer.use writes the working server_url back before the retry.
        StubServer.use();
        // A tap on the empty view is the retry, and it reloads both the rows and the comment
        // counter.
        topic.findViewById(R.id.netrequest_emptyview).performClick();
        waitForRow("全部评论(5)");
        assertEquals("5", text(R.id.comment_atntv));
    }
}

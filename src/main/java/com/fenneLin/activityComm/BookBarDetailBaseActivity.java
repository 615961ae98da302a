/*
 * Shows one book-bar topic: a header area, a pull-to-refresh list of comments, a bottom action
 * bar, and bottom-sheet panels for replying, sharing and options. initViews reads the intent
 * extras, wires the views and ends with loadInitialData, which requests the topic detail and the
 * first page of replies. Results come back through OnNewDataArrived keyed by opid, and feed
 * showTopicDetail, showCommentSet and insertReplies. The list is flat: each top-level comment is
 * followed by its inline replies and possibly a "view more" row, so list positions and iStyle
 * values must stay consistent across prepareCommentList, locateLastReply and insertReplies.
 * Actions that need a login call FileSynHelper.login, and onActivityResult, for request 100 with
 * RESULT_OK, replays the action chosen by the default_intent_key extra.
 */
package com.fenneLin.activityComm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.adapter.CommentListAdapter;
import com.fenneLin.adapter.StoreStyleListAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookshare.BookSharePublishManager;
import com.fenneLin.config.Config;
import com.fenneLin.bookshelf.BookshelfSyncHelper;
import com.fenneLin.dialog.LoadingDialog;
import com.fenneLin.dialog.PopupDialog;
import com.fenneLin.dialog.PopupDialogBuilder;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpEngine;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.service.BookUploadManager;
import com.fenneLin.service.ShareManager;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.ui.BottomBarScrollListener;
import com.fenneLin.util.ActivityResultHelper;
import com.fenneLin.util.AppPaths;
import com.fenneLin.util.ScreenUtils;
import com.fenneLin.util.SkinManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BookBarBookCommentDetailHeader;
import com.fenneLin.views.BookBarBookDetailHeader;
import com.fenneLin.views.BookBarBookLeiTailHeader;
import com.fenneLin.views.BookBarCommentStyleBaseFragment;
import com.fenneLin.views.BookBarInputToolNoteDetail;
import com.fenneLin.views.GridViewContainer;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.ViewDrawables;
import com.liuyue.reader.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as BookSharePublishManager's topic-published and reshare listener in initViews
 * and onNewIntent. It clears both registrations in onDestroy, and earlier in onPause when the
 * activity is finishing.
 */
public class BookBarDetailBaseActivity extends BookBarBaseActivity implements View.OnClickListener,FileSynHelper.MLoginObserver,BookSharePublishManager.BookReShareRefresh,BookSharePublishManager.TopicPublisRfesh,HttpCallback,PullToRefreshListView.OnRefreshListener
{
	protected AlignedTextView titleText;
	protected PullToRefreshListView listView;
	AutoNightImageView commentIcon,likeIcon,shareIcon;
	AutoNightTextView commentCountText,likeCountText,shareActionText;
	ImageView leftButton,rightButton;

	View commentBtn,likeBtn,shareBtn,bottomBar;
	private NetRequestEmptyView emptyView;
	View currentBottomView;
	AutoNightTextView pointText;
	LinearLayout headerContainer;
	/**
	 * True until the first keyboard check in the reply panel has run. That first check waits 300
	 * ms instead of 10, so the dialog window has settled before it is measured.
	 */
	private boolean firstLayout = true;
	protected View headerView;
	protected View footerView;
	LinearLayout toolContainer;
	BookBarInputToolNoteDetail inputTool;
	/**
	 * The reply panel, or null when none is showing. Its dismiss listener resets it to null, so
	 * showPanel builds a fresh dialog the next time.
	 */
	private PopupDialog panelDialog;
	/**
	 * Kept as Object, and every reader casts it to MbookSmallBarTopicDetail. It is null until the
	 * opid 18 result arrives, which is why the action buttons stay unclickable until then.
	 */
	protected Object topicDetail;
	protected Dialog loadingDialog;
	/**
	 * onlyAuthor flips between 0 and 1 in handleOption. sortOrder is 0 or 1: header items set
	 * iOrder to true when it is 0, and onTopicPublished flips it.
	 */
	protected int onlyAuthor = 0, sortOrder = 1;
	/**
	 * The last page of replies received; loadTopicReplies clears it before each request, so it is
	 * non-null only once a reply page has arrived.
	 */
	protected BookShareMeta.MBookBarCommentSet commentSet;
	protected long topicId=52;
	protected int intentType = 0;
	protected int specialMode = 0;
	/**
	 * Any non-zero value puts the screen in special mode. In that mode the options button and
	 * bottom bar are hidden, item clicks do nothing, and replies are marked not inner-responsive.
	 */
	protected int specialUse = 0;
	String specialTitle = null;
	/**
	 * The "all comments" header row currently in the list; kept so onComplete(long) can update its
	 * count in place without rebuilding the list.
	 */
	BookShareMeta.MbookBarCommentHeaderItem headerItem;
	/**
	 * Must run after the content view is set, because every view is looked up by id; it ends by
	 * starting the first network load.
	 */
	protected void initViews()
	{
		specialUse = getIntent().getIntExtra("specialuse", 0);
		specialTitle = getIntent().getStringExtra("specialtitle");
		leftButton = (ImageView)findViewById(R.id.toolbar_left_btn);
		rightButton = (ImageView)findViewById(R.id.toolbar_right_btn);
		commentCountText = (AutoNightTextView)findViewById(R.id.comment_atntv);
		likeCountText = (AutoNightTextView)findViewById(R.id.like_atntv);
		shareActionText = (AutoNightTextView)findViewById(R.id.share_atntv);
		shareActionText.setText("一键搬书");
		commentBtn = findViewById(R.id.comment_ll);
		// Styling assumes the comment button is a TextView; any exception here is swallowed and
		// leaves the button with its default look.
		try {
			((TextView)commentBtn).setCompoundDrawablePadding(ScreenUtils.dp2px(-6));
			if(Config.ReaderSec.iNightmode) {
				((TextView)commentBtn).setTextColor(SkinManager.getInstance().nightColors[10].iValue);
				((TextView)commentBtn).setCompoundDrawablesWithIntrinsicBounds(SkinManager.getTintedDrawable(R.drawable.toolbar_post, SkinManager.getInstance().nightColors[10].iValue), null, null, null);

			} else {
				((TextView)commentBtn).setTextColor(SkinManager.getInstance().colors[10].iValue);
				((TextView)commentBtn).setCompoundDrawablesWithIntrinsicBounds(SkinManager.getTintedDrawable(R.drawable.toolbar_post, SkinManager.getInstance().colors[10].iValue), null, null, null);
			}
		} catch (Exception e) {
		}
		likeBtn = findViewById(R.id.like_ll);
		shareBtn = findViewById(R.id.share_ll);
		commentIcon = (AutoNightImageView)findViewById(R.id.comment_atnimv);
		commentIcon.setNightEnabled(false);
		likeIcon = (AutoNightImageView)findViewById(R.id.like_atnimv);
		likeIcon.setNightEnabled(false);
		shareIcon = (AutoNightImageView)findViewById(R.id.share_atnimv);
		shareIcon.setNightEnabled(false);
		titleText = (AlignedTextView)findViewById(R.id.title_tv);
		titleText.setStyleColorEnable(false);
		titleText.setTextAlign(2);
		titleText.setOnClickListener(this);
		listView = (PullToRefreshListView)findViewById(R.id.listView);
		// The 50 dp bottom padding keeps the last rows clear of the bottom bar; paddingListener
		// removes it while the bar is hidden.
		listView.setDividerHeight(ScreenUtils.dp2px(0));
		listView.setPadding(0, 0, 0, ScreenUtils.dp2px(50));
		listView.setonRefreshListener(this);
		listView.setPullDownEnable(true);
		listView.setPullUpEnable(true);
		listView.setOnItemClickListener(itemClickListener);
		emptyView = (NetRequestEmptyView)findViewById(R.id.netrequest_emptyview);
		emptyView.setOnRetryListener(this);
		// Header and footer views live inside this single vertical container, which is the list's
		// only header. That lets headerView and footerView be swapped without changing the list's
		// own header set.
		headerContainer = new LinearLayout(this);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(headerContainer);
		bottomBar = findViewById(R.id.tool_text_container);
		currentBottomView = bottomBar;
		// In special mode no scroll listener is set, so the bottom bar is never shown or hidden
		// while scrolling.
		if(!isSpecialMode()) {
			BottomBarScrollListener listener = new BottomBarScrollListener(currentBottomView);
			listener.setCallback(paddingListener);
			listView.setOnScrollListener(listener);
		}
		pointText = (AutoNightTextView)findViewById(R.id.leitai_atntv);
		pointText.setText("发表观点");
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		pointText.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		likeBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		// These actions stay disabled until the topic detail arrives (opid 18), since their
		// handlers read the title from topicDetail.
		commentBtn.setClickable(false);
		likeBtn.setClickable(false);
		shareBtn.setClickable(false);
		rightButton.setClickable(false);
		topicId = getIntent().getLongExtra("default_intent_key", 0L);
		intentType = getIntent().getIntExtra("default_intent_key2", 0);
		// A topic opened with the specialtype extra hides the options and share buttons and forces
		// sortOrder to 1.
		if(getIntent().getBooleanExtra("specialtype", false)) {
			specialMode = 1;
			rightButton.setVisibility(View.INVISIBLE);
			shareBtn.setVisibility(View.GONE);
			sortOrder = 1;
		}
		BookSharePublishManager.getInstance().setTopicPublicRefreshListener(this);
		BookSharePublishManager.getInstance().setBookReshareRefreshListener(this);

		ScreenUtils.init();
		toolContainer = (LinearLayout)findViewById(R.id.tool_container);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent and not added to toolContainer; showPanel later places this view
		// inside the reply dialog.
		inputTool = (BookBarInputToolNoteDetail)inflater.inflate(R.layout.activity_shuba_input_tool_note_detail, null);
		toolContainer.removeAllViews();
		inputTool.setOnSubminLister(submitListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		/*特殊帖子让按钮显示为写评论领红包*/
		if(topicId == BookBarBookSharePublish.SPECIAL_TOPIC_ID)
			((TextView)commentBtn).setText("写评论领红包");
		/*添加用户反馈*/
		else if(topicId == 238339L || topicId == 236770L)
			((TextView)commentBtn).setText("反馈&建议");
		// Loading starts only after all listeners are set, so an early result already finds
		// listView, emptyView and the buttons in place.
		loadInitialData();
	}
	/**
	 * True when the intent type extra is -1 or 3.
	 */
	protected boolean isSpecialTopic() {
		return intentType==-1 || intentType == 3;
	}
	protected void removeHeaderViews() {
		if(headerView != null) {
			headerContainer.removeView(headerView);
		}
		if(footerView != null) {
			headerContainer.removeView(footerView);
		}
	}
	/**
	 * Removing each view before adding it moves a view that is already in the container to the end
	 * instead of adding it twice, which Android rejects. Header always ends up above footer.
	 */
	protected void addHeaderViews() {
		if(headerView != null) {
			headerContainer.removeView(headerView);
			headerContainer.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		if(footerView != null) {
			headerContainer.removeView(footerView);
			headerContainer.addView(footerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	/**
	 * The empty view stays visible with state 1 until OnNewDataArrived sees either the topic
	 * detail or a reply page, and then it is hidden.
	 */
	protected void loadInitialData() {
		emptyView.showState(1);
		emptyView.setVisibility(View.VISIBLE);
		loadTopicDetail(topicId);
		loadTopicReplies(true, topicId, 0, sortOrder, onlyAuthor, 1);
	}
	public boolean isSpecialMode() {
		return specialUse != 0;
	}
	public boolean hasSpecialTitle() {
		return !StringUtils.isEmpty(specialTitle);
	}
	/**
	 * true shows the point prompt in place of the bar, false the reverse. The scroll listener is
	 * rebuilt because BottomBarScrollListener is bound to one view, the current one.
	 */
	protected void switchBottomBar(boolean bar) {
		if(bar) {
			bottomBar.setVisibility(View.GONE);
			pointText.setVisibility(View.VISIBLE);
			currentBottomView = pointText;
		} else {
			bottomBar.setVisibility(View.VISIBLE);
			pointText.setVisibility(View.GONE);
			currentBottomView = bottomBar;
		}
		if(!isSpecialMode()) {
			BottomBarScrollListener listener = new BottomBarScrollListener(currentBottomView);
			listener.setCallback(paddingListener);
			listView.setOnScrollListener(listener);
		} else {
			// In special mode whichever bottom view was chosen is hidden again and the list loses
			// its bottom padding.
			currentBottomView.setVisibility(View.GONE);
			listView.setPadding(0, 0, 0, ScreenUtils.dp2px(0));
		}

	}
	/**
	 * Keeps the list's bottom padding in step with the bar: 50 dp while it is shown, 0 while it is
	 * hidden.
	 */
	BottomBarScrollListener.Callback paddingListener = new BottomBarScrollListener.Callback() {
		@Override
		public void onBottomBarToggle(boolean hasBottomBar) {
			if(hasBottomBar) {
				listView.setPadding(0, 0, 0, ScreenUtils.dp2px(50));
			} else {
				listView.setPadding(0, 0, 0, 0);
			}
		}
	};

	/**
	 * Adapter index of the comment the user tried to reply to before logging in; onActivityResult
	 * case 1 reopens the reply panel at this index.
	 */
	int replyPosition = 0;
	/**
	 * Forwards the row tap to the row view's own click handling; special mode ignores taps.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(!isSpecialMode()) {
				view.performClick();
			}
		}};
		AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The position counts the list's header views, which the adapter's items don't; a
				// header row does nothing.
				if(!isSpecialMode() && position >= listView.getHeaderViewsCount()) {
					CommentListAdapter adapter = (CommentListAdapter)listView.getInnerAdapter();
					BookShareMeta.MBookBarCommentItem item = ((BookShareMeta.MBookBarCommentItem)adapter.listAdapter.items.get(position - listView.getHeaderViewsCount()));
					if(item.iStyle == 1) {
						Bundle bundle = new Bundle();
						bundle.putLong("default_intent_key", topicId);
						bundle.putLong("default_intent_key2", item.iId);
						bundle.putInt("default_intent_key4", 0);
						ActivityNavigator.getInstance().start(Activity_StarShareTopicReplyDetail.class, bundle);
					}
				}
				// Always returns true, consuming the long press so no click follows it, even on
				// header rows.
				return true;
			}
		};
		/**
		 * Set by the share dialog to a value from 0 to 4. Targets 1 and 2 need a bitmap rather
		 * than a picture URL, see shareToPlatform and opid 54.
		 */
		private int shareTarget;
		/**
		 * position here is an index into the adapter's own items, with no header offset, unlike
		 * the long-click listener.
		 */
		BookBarCommentStyleBaseFragment.CommentActionListener commentActionListener = new BookBarCommentStyleBaseFragment.CommentActionListener(){
			@Override
			public void onCommentAction(View commentbtn, int position) {
				CommentListAdapter adapter = (CommentListAdapter)listView.getInnerAdapter();
				BookShareMeta.MBookBarCommentItem item = ((BookShareMeta.MBookBarCommentItem)adapter.listAdapter.items.get(position));
				// A style 5 ("view more") row fetches the next replies after its iReplyReplyId.
				// The rows are inserted at this row's index, and the index travels through opid 56
				// to insertReplies.
				if(item.iStyle == 5) {
					loadReplyReplies(item.iId, item.iReplyReplyId, position, 1);
				} else if(!InforSyn.getInstance().isLogin(BookBarDetailBaseActivity.this)){
					replyPosition = position;
					FileSynHelper.getInstance().login(BookBarDetailBaseActivity.this, "all", 100, 1);
				} else {
					toolContainer.setVisibility(View.VISIBLE);
					// Works out where the new reply will appear before binding, so the submit
					// listener can send iLastItemPos and iLastItemReplyId along with the text.
					locateLastReply(adapter.listAdapter.items, position, item);
					inputTool.bindComment(item,0);
					showPanel(inputTool, true);
					final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// The soft keyboard is toggled in a posted runnable, so it runs after the
					// panel dialog has been attached.
					toolContainer.post(new Runnable() {
						@Override
						public void run() {
							if (imm != null) {
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					});
				}
			}
		};
		/**
		 * Guards against overlapping batch-book requests; it is cleared on every opid 86 outcome
		 * and when the cached list is reused.
		 */
		boolean fetchingBooks = false;

		/**
		 * Does nothing while a panel is already open. The passed view is added to the dialog's
		 * content layout and removed again on dismiss, so the same inputTool can be added next
		 * time, because a view cannot have two parents.
		 */
		private void showPanel(View view, boolean outsideCancel) {
			if(panelDialog == null) {
				panelDialog = new PopupDialog(this, R.layout.empty_dialog);
				final LinearLayout contentLayout = (LinearLayout)panelDialog.findViewById(R.id.content_ll);
				contentLayout.addView(view);
				panelDialog.setAnimations(R.anim.translate_in_from_bottom, R.anim.translate_out_to_bottom);
				panelDialog.setPosition(Gravity.BOTTOM, 0, -1, outsideCancel);
				panelDialog.show();
				panelDialog.setBackground(ViewDrawables.getDrawable(R.drawable.bottomdlg_bg));
				panelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						contentLayout.removeAllViews();
						panelDialog = null;
					}
				});
				// On API 19 and later a global-layout listener adjusts the bottom padding when the
				// soft keyboard opens or closes.
				if(Build.VERSION.SDK_INT >= 19) {
					final View decorView = panelDialog.getWindow().getDecorView();
					final int paddingBottom = contentLayout.getPaddingBottom();
					decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							decorView.postDelayed(new Runnable() {
								@Override
								public void run() {
									firstLayout = false;
									Rect rect = new Rect();
									decorView.getWindowVisibleDisplayFrame(rect);
									//软键盘弹出时给面板底部多留出一点空间
									if(decorView.getRootView().getHeight() - rect.bottom > 128) {
										// Padding is changed only when it differs from the target,
										// because requestLayout fires another global layout;
										// without this check the listener would keep re-posting
										// layouts.
										if(contentLayout.getPaddingBottom() != paddingBottom + ScreenUtils.dp2px(15)) {
											contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop(), contentLayout.getPaddingRight(), paddingBottom + ScreenUtils.dp2px(15));
											decorView.requestLayout();
											decorView.invalidate();
										}
									} else if(contentLayout.getPaddingBottom() != paddingBottom) {
										contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop(), contentLayout.getPaddingRight(), paddingBottom);
										decorView.requestLayout();
										decorView.invalidate();
									}
								}
							}, firstLayout ? 300 : 10);
						}
					});
				}
			}
		}

		/**
		 * Restyles the item just before the insertion point and the first of the new replies, so
		 * the reply block joins up visually. It reads and writes only the first reply, so the list
		 * must not be empty; insertReplies checks that. A style 1 previous item with one reply
		 * gives that reply style 2 and type 1. More replies give the first reply style 3.
		 */
		private void adjustItemStyles(BookShareMeta.MBookBarCommentItem itemComment,List<BookShareMeta.MBookBarCommentItem> replyList) {
			if(itemComment.iStyle == 1) {
				if(replyList.size() == 1) {
					replyList.get(0).iStyle = 2;
					if(replyList.get(0) instanceof BookShareMeta.MBookBarCommentSmallItem)
						((BookShareMeta.MBookBarCommentSmallItem)replyList.get(0)).iType = 1;
				} else {
					replyList.get(0).iStyle = 3;
				}
			} else if(itemComment.iStyle == 2) {
				if(itemComment instanceof BookShareMeta.MBookBarCommentSmallItem)
					((BookShareMeta.MBookBarCommentSmallItem)itemComment).iType = 0;
				if(replyList.size() == 1) {
					if(replyList.get(0) instanceof BookShareMeta.MBookBarCommentSmallItem) {
						replyList.get(0).iStyle = 4;
						((BookShareMeta.MBookBarCommentSmallItem)replyList.get(0)).iType = 3;
					}
				} else {
					replyList.get(0).iStyle = 3;
				}
			} else if(itemComment.iStyle == 4) {
				itemComment.iStyle = 3;
				if(replyList.size() == 1) {
					if(replyList.get(0) instanceof BookShareMeta.MBookBarCommentSmallItem) {
						replyList.get(0).iStyle = 4;
						((BookShareMeta.MBookBarCommentSmallItem)replyList.get(0)).iType = 3;
					}
				} else {
					replyList.get(0).iStyle = 3;
				}
			}
		}

		/**
		 * An empty non-refresh page only shows a toast. Otherwise both lists are expanded by
		 * prepareCommentList. A refresh replaces the list with the hot block, then the "all
		 * comments" header, then the comments; a later page appends comments only.
		 */
		private void showCommentSet(BookShareMeta.MBookBarCommentSet set,boolean refresh) {
			if(set.iComments.size() <= 0 && set.iHotComments.size()<=0 && !refresh) {
				Toast.makeText(BookBarDetailBaseActivity.this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
			} else {
				prepareCommentList(set.iHotComments, 0, refresh);

				// Example: two hot comments and three comments on refresh. The hot list becomes
				// [hot header, h1, h2], and the final items are [hot header, h1, h2, all header,
				// c1, c2, c3].
				prepareCommentList(set.iComments, 1, refresh);
				CommentListAdapter adapter = (CommentListAdapter)listView.getInnerAdapter();
				if(adapter != null) {
					if(refresh) {
						headerItem = new BookShareMeta.MbookBarCommentHeaderItem();
						headerItem.iBg = 1;
						headerItem.iMore = 1;
						headerItem.iOrder = sortOrder==0;
						// Two fixed topic ids are titled "my comments" instead of showing the
						// total count.
						if(topicId == 238340L || topicId == 238339L)
							headerItem.iTitle = "我的评论";
						else
							headerItem.iTitle = String.format("全部评论(%d)", set.iTotal);
						headerItem.iCount = set.iTotal;
						headerItem.iDefTitle = "还没有评论";
						headerItem.iStyle = 0;
						headerItem.iTopicId = topicId;
						// A total of -1 leaves the comment count label as it was.
						if(set.iTotal != -1)
							commentCountText.setText(""+set.iTotal);
						// The header is inserted before the hot list is prepended, which is what
						// puts the hot block above the header.
						set.iComments.add(0, headerItem);
						if(set.iHotComments.size() > 0)
							set.iComments.addAll(0, set.iHotComments);
						adapter.setItems(set.iComments);
						adapter.notifyDataSetChanged();
					} else {
						// On later pages only iComments are appended; hot comments are added to
						// the list only on refresh.
						adapter.appendItems(set.iComments,true);
						adapter.notifyDataSetChanged();
					}
				} else {
					headerItem = new BookShareMeta.MbookBarCommentHeaderItem();
					headerItem.iBg = 1;
					headerItem.iMore = 1;
					headerItem.iOrder = sortOrder==0;
					headerItem.iTitle = String.format("全部评论(%d)", set.iTotal);
					headerItem.iCount = set.iTotal;
					headerItem.iDefTitle = "还没有评论";
					headerItem.iStyle = 0;
					headerItem.iTopicId = topicId;
					if(set.iTotal != -1)
						commentCountText.setText(""+set.iTotal);
					set.iComments.add(0, headerItem);
					if(set.iHotComments.size() > 0)
						set.iComments.addAll(0, set.iHotComments);
					StoreStyleListAdapter storeStyleListAdapter = new StoreStyleListAdapter(BookBarDetailBaseActivity.this, set.iComments);
					adapter = new CommentListAdapter(storeStyleListAdapter, commentActionListener);
					listView.setAdapter(adapter);
				}
			}
		}

		/**
		 * An empty title or content falls back to the topic's own. Target 0 sends title and
		 * content joined as the text plus the picture URL. Targets 1 and 2 send the bitmap with no
		 * URL. Targets 3 and 4 send the picture URL, and other values share nothing.
		 */
		private void shareToPlatform(String shareUrl,String picurl,Bitmap bmp,String title,String content) {
			BookShareMeta.MbookSmallBarTopicDetail topic = (BookShareMeta.MbookSmallBarTopicDetail)topicDetail;
			final String shartitle;
			final String sharcontent;
			if(StringUtils.isEmpty(title)) shartitle = topic.iTitle;
			else shartitle = title;
			if(StringUtils.isEmpty(content)) sharcontent = topic.iContent;
			else sharcontent = content;
			switch (shareTarget) {
			case 0:
				ShareManager.getInstance().share(this, shareTarget, shartitle, shartitle+"--"+sharcontent, shareUrl, picurl, null, shareResultListener);
				break;
			case 1:
			case 2:
				ShareManager.getInstance().share(this, shareTarget, shartitle, sharcontent, shareUrl, null, bmp, shareResultListener);
				break;
			case 3:
			case 4:
				ShareManager.getInstance().share(this, shareTarget, shartitle, sharcontent, shareUrl, picurl, null, shareResultListener);
				break;
			default:
				break;
			}
		}
		/**
		 * Sets on cmtItem the index at which a new reply should be inserted (iLastItemPos) and the
		 * reply id to fetch after (iLastItemReplyId). If the comment is the last row, the index is
		 * right after it: the reply id is 0 for a style 1 item, otherwise its own iReplyReplyId.
		 */
		private void locateLastReply(List<BookShareMeta.MBookBarCommentItem> items,int listIdx,BookShareMeta.MBookBarCommentItem cmtItem) {
			if(listIdx == items.size()-1) {
				if(cmtItem.iStyle == 1) {
					cmtItem.iLastItemPos = listIdx+1;
					cmtItem.iLastItemReplyId = 0;
				} else {
					cmtItem.iLastItemPos = listIdx+1;
					cmtItem.iLastItemReplyId = cmtItem.iReplyReplyId;
				}
			} else {
				// Scans forward. A style 2 type 1 reply or a style 4 reply moves the target past
				// itself and the scan continues. A "view more" row, or the next comment or header,
				// stops the scan at its own index, taking the reply id of the row above. Example:
				// comment at 3, a style 4 reply at 5 and a view-more row at 6 give position 6 and
				// reply 5's id.
				for(int i=listIdx+1;i<items.size();++i) {
					BookShareMeta.MBookBarCommentItem currentItem = items.get(i);
					// The cast assumes every style 2 row here is a small item.
					if(currentItem.iStyle == 2 && ((BookShareMeta.MBookBarCommentSmallItem)currentItem).iType == 1) {
						cmtItem.iLastItemPos = i+1;
						cmtItem.iLastItemReplyId = currentItem.iReplyReplyId;
					} else if(currentItem.iStyle == 4) {
						cmtItem.iLastItemPos = i+1;
						cmtItem.iLastItemReplyId = currentItem.iReplyReplyId;
					} else if(currentItem.iStyle == 5) {
						BookShareMeta.MBookBarCommentItem lastItem = items.get(i-1);
						cmtItem.iLastItemPos = i;
						cmtItem.iLastItemReplyId = lastItem.iReplyReplyId;
						break;
					} else if(currentItem.iStyle == 1 || currentItem.iStyle == 0) {
						BookShareMeta.MBookBarCommentItem lastItem = items.get(i-1);
						cmtItem.iLastItemPos = i;
						cmtItem.iLastItemReplyId = lastItem.iReplyReplyId;
						break;
					}
				}
			}
		}
		/**
		 * 处理评论列表，展开评论下的回复并按需添加查看更多项
		 * @param items 需要检查和处理的列表
		 * @param listIdx 为0时说明需要处理的是热评列表，添加热评小标头
		 * @param refresh 为true时标记列表首项的位置
		 */
		private void prepareCommentList(List<BookShareMeta.MBookBarCommentItem> items,int listIdx,boolean refresh) {
			// The loop reads items.size() each pass, so the inserted replies and view-more rows
			// are visited too; they are skipped unless they are style 1 with replies of their own.
			for(int i=0;i<items.size();++i) {
				BookShareMeta.MBookBarCommentItem cmtItem = items.get(i);
				if(isSpecialMode())
					cmtItem.iInnerResponsable = false;
				// On refresh the first row of each list is marked with iPosition 2.
				if(i==0&&refresh) cmtItem.iPosition = 2;
				if(cmtItem.iSmallItem==null||cmtItem.iSmallItem.size()<=0||cmtItem.iStyle!=1) {
					continue;
				} else {
					// Replies go right after their comment; the view-more row takes the last
					// reply's ids so the next fetch continues after it.
					items.addAll(i+1, cmtItem.iSmallItem);
					BookShareMeta.MBookBarCommentItem lastItem = cmtItem.iSmallItem.get(cmtItem.iSmallItem.size()-1);
					BookShareMeta.MBookBarCommentItem currentViewMoreItem = new BookShareMeta.MBookBarCommentItem();
					currentViewMoreItem.iContent = "查看更多";
					currentViewMoreItem.iStyle = 5;
					currentViewMoreItem.iId = lastItem.iId;
					currentViewMoreItem.iReplyReplyId = lastItem.iReplyReplyId;
					currentViewMoreItem.iReplyCount = cmtItem.iReplyCount;
					currentViewMoreItem.iCurrentReplyCount = cmtItem.iSmallItem.size();
					if(lastItem instanceof BookShareMeta.MBookBarCommentSmallItem)
						((BookShareMeta.MBookBarCommentSmallItem)lastItem).iType = 2;
					// Example: iReplyCount 5 with 2 replies shown adds a view-more row after them,
					// with iCurrentReplyCount 2. When every reply is shown, the last reply gets
					// type 3 and no row is added.
					if(currentViewMoreItem.iCurrentReplyCount < currentViewMoreItem.iReplyCount) {
						if(lastItem instanceof BookShareMeta.MBookBarCommentSmallItem)
							((BookShareMeta.MBookBarCommentSmallItem)lastItem).iType = 2;
						items.add(i+1+cmtItem.iSmallItem.size(), currentViewMoreItem);
					} else {
						if(lastItem instanceof BookShareMeta.MBookBarCommentSmallItem)
							((BookShareMeta.MBookBarCommentSmallItem)lastItem).iType = 3;
					}
					if(currentViewMoreItem.iReplyCount == 1&&cmtItem.iSmallItem.get(0).iStyle == 2)
						cmtItem.iSmallItem.get(0).iType = 1;
				}
			}
			// The hot-comments header is added only for list 0 and only when something is in it,
			// after the replies have been expanded.
			if(items.size() > 0 && listIdx==0) {
				items.add(0, createHotHeaderItem());
			}
		}

		/**
		 * Inserts fetched replies at lastItemPos. Nothing happens without an adapter, with an
		 * empty list of replies, or when lastItemPos is 0. The row before the insertion point is
		 * restyled by adjustItemStyles first.
		 */
		private void insertReplies(List<BookShareMeta.MBookBarCommentItem> items,long commentId,int lastItemPos,int lastItemStyle) {
			CommentListAdapter adapter = (CommentListAdapter)listView.getInnerAdapter();
			if(adapter != null && items.size() > 0) {
				BookShareMeta.MBookBarCommentItem viewMoreItem;
				// When lastItemPos is at or past the end of the list there is no row to compare
				// against, and the replies are added after the current last row.
				if(adapter.listAdapter.items.size() <= lastItemPos) viewMoreItem = null;
				else viewMoreItem = ((BookShareMeta.MBookBarCommentItem)adapter.listAdapter.items.get(lastItemPos));
				if(lastItemPos > 0) {
					BookShareMeta.MBookBarCommentItem previousItem = ((BookShareMeta.MBookBarCommentItem)adapter.listAdapter.items.get(lastItemPos-1));
					if(viewMoreItem == null) {
						adjustItemStyles(previousItem, items);
						adapter.listAdapter.items.addAll(lastItemPos, items);
						adapter.notifyDataSetChanged();
					} else {
						// When a "view more" item or the next comment sits at lastItemPos,
						// insertion happens only if the preceding item's iId equals
						// commentId. This keeps replies from landing under a different
						// comment after the list has changed.
						if(previousItem.iId == commentId) {
							// Below a view-more row the new replies are inserted before it and its
							// ids move to the newest reply. Example: 2 of 5 shown and 3 arrive,
							// giving 5, which is not below 5, so the row is removed and the last
							// reply gets type 3.
							if(5 == viewMoreItem.iStyle) {
								adjustItemStyles(previousItem, items);
								BookShareMeta.MBookBarCommentItem lastItem = items.get(items.size()-1);
								viewMoreItem.iContent = "查看更多";
								viewMoreItem.iId = lastItem.iId;
								viewMoreItem.iReplyReplyId = lastItem.iReplyReplyId;
								viewMoreItem.iCurrentReplyCount+=items.size();
								if(lastItem instanceof BookShareMeta.MBookBarCommentSmallItem)
									((BookShareMeta.MBookBarCommentSmallItem)lastItem).iType = 2;
								if(viewMoreItem.iCurrentReplyCount < viewMoreItem.iReplyCount) {
									if(lastItem instanceof BookShareMeta.MBookBarCommentSmallItem)
										((BookShareMeta.MBookBarCommentSmallItem)lastItem).iType = 2;
								} else {
									if(lastItem instanceof BookShareMeta.MBookBarCommentSmallItem)
										((BookShareMeta.MBookBarCommentSmallItem)lastItem).iType = 3;
									adapter.listAdapter.items.remove(lastItemPos);
								}
								adapter.listAdapter.items.addAll(lastItemPos, items);
								adapter.notifyDataSetChanged();
							} else if(1 == viewMoreItem.iStyle || viewMoreItem.iStyle == 0) {
								adjustItemStyles(previousItem, items);
								adapter.listAdapter.items.addAll(lastItemPos, items);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}

		/**
		 * Whichever of detail or replies arrives first creates the adapter; here it reuses
		 * commentSet's comments if a page is already there. headerView must be set by the time the
		 * detail arrives, since it is made visible here.
		 */
		private void showTopicDetail(Object obj) {
			setTopicDetail(obj);
			//添加评论列表
			if(listView.getInnerAdapter() == null) {
				List<BookShareMeta.MBookBarCommentItem> items = commentSet!=null?commentSet.iComments:new ArrayList<BookShareMeta.MBookBarCommentItem>();
				StoreStyleListAdapter storeStyleListAdapter = new StoreStyleListAdapter(this,items);
				CommentListAdapter adapter = new CommentListAdapter(storeStyleListAdapter,commentActionListener);
				listView.setAdapter(adapter);
			}
			BookShareMeta.MbookSmallBarTopicDetail topic = (BookShareMeta.MbookSmallBarTopicDetail)obj;
			//更新评论数
			commentCountText.setText(""+topic.iReplyCount);
			// If the user has already liked the topic, the like icon is shown in its pressed tint.
			if(topic.iAttitude == 1)
				likeIcon.setImageDrawable(SkinManager.getTintedDrawable(R.drawable.bookbar_topic_comment_good_pressed,SkinManager.getInstance().colors[4].iValue));
			likeCountText.setText(""+topic.iUpCount);
			// Cached so likeTopic, the like toast and onComplete(long) can work without going back
			// to topicDetail.
			this.attitude = topic.iAttitude;
			this.upCount = topic.iUpCount;
			this.replyCount = topic.iReplyCount;
			headerView.setVisibility(View.VISIBLE);
			commentBtn.setVisibility(View.VISIBLE);
			/*小黑屋帖子只有发帖人自己可以回复*/
			if(topic.iType == 9 && InforSyn.getInstance().getUser().getUserId() != topic.iPosterId)
				commentBtn.setVisibility(View.GONE);
		}
		/**
		 * Hides header and footer and empties the adapter's items; onNewIntent calls it before
		 * reloading the new topic.
		 */
		private void clearComments() {
			if(headerView != null) {
				headerView.setVisibility(View.GONE);
			}
			if(footerView!=null)
				footerView.setVisibility(View.GONE);
			CommentListAdapter adapter = (CommentListAdapter)listView.getInnerAdapter();
			if(adapter != null) {
				List<?> list = adapter.listAdapter.items;
				headerItem = new BookShareMeta.MbookBarCommentHeaderItem();
				headerItem.iBg = 1;
				headerItem.iMore = 1;
				headerItem.iOrder = sortOrder==0;
				headerItem.iTitle = String.format("全部评论(%d)", 0);
				headerItem.iCount = 0;
				headerItem.iDefTitle = "还没有评论";
				headerItem.iTopicId = topicId;
				headerItem.iStyle = 0;
				list.clear();
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Differs from the "all comments" header by iMore 0 and iType 1; a new one is built for
		 * every refresh.
		 */
		private BookShareMeta.MbookBarCommentHeaderItem createHotHeaderItem() {
			BookShareMeta.MbookBarCommentHeaderItem headerItem = new BookShareMeta.MbookBarCommentHeaderItem();
			headerItem.iBg = 1;
			headerItem.iMore = 0;
			headerItem.iOrder = sortOrder==0;
			headerItem.iTitle = "热门评论";
			headerItem.iCount = 0;
			headerItem.iDefTitle = "还没有评论";
			headerItem.iTopicId = topicId;
			headerItem.iStyle = 0;
			headerItem.iType = 1;
			return headerItem;
		}

		/**
		 * The first entry is shown disabled and its tap returns without dismissing the dialog.
		 * Entries 1 to 5 map to shareTarget 0 to 4, then the share URL is requested and a loading
		 * dialog appears until the opid 54 result.
		 */
		private void showShareDialog() {
			final PopupDialog dialog = new PopupDialog(this, R.layout.custom_share_activity);
			dialog.setAnimations(R.anim.translate_in_from_bottom, R.anim.translate_out_to_bottom);
			dialog.setPosition(Gravity.BOTTOM, 0, this.getWindow().getDecorView().findViewById(android.R.id.content).getHeight(), true);
			dialog.show();
			dialog.setDimColor(0x66000000);
			dialog.setBackground(ViewDrawables.getDrawable(R.drawable.bottomdlg_bg));
			ArrayList<Map<String, Object>> lstItem = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", "书吧");
			map.put("image", R.drawable.share_icon_6);
			map.put("enable", false);
			lstItem.add(map);
			map = new HashMap<String, Object>();
			map.put("name", "微博");
			map.put("image", R.drawable.share_icon_1);
			lstItem.add(map);
			map = new HashMap<String, Object>();
			map.put("name", "微信好友");
			map.put("image", R.drawable.share_icon_2);
			lstItem.add(map);
			map = new HashMap<String, Object>();
			map.put("name", "朋友圈");
			map.put("image", R.drawable.share_icon_3);
			lstItem.add(map);
			map = new HashMap<String, Object>();
			map.put("name", "QQ");
			map.put("image", R.drawable.share_icon_4);
			lstItem.add(map);

			map = new HashMap<String, Object>();
			map.put("name", "QQ空间");
			map.put("image", R.drawable.share_icon_5);
			lstItem.add(map);


			GridViewContainer container = (GridViewContainer)dialog.getContentView();
			container.setItems(lstItem);
			container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
					case 0:
						return;
					case 1:
						dialog.dismiss();
						shareTarget = 0;
						break;
					case 2:
						dialog.dismiss();
						shareTarget = 1;
						break;
					case 3:
						dialog.dismiss();
						shareTarget = 2;
						break;
					case 4:
						dialog.dismiss();
						shareTarget = 3;
						break;
					case 5:
						dialog.dismiss();
						shareTarget = 4;
						break;
					default:
						break;
					}
					BookShareAPI.getInstance().GetShareSocialUrlForTopic(topicId, Ydx_BsBookDetail_v2.getChapterTypeName(shareTarget),BookBarDetailBaseActivity.this);
					showLoading("获取分享链接...");
				}
			});
		}
		/**
		 * Attitude 1 is sent; the result returns as opid 36, which updates the icon and count.
		 */
		private void likeTopic() {
			BookShareAPI.getInstance().GetPersonalAttitudeTopic(topicId, 1, this);
		}

		int supportPoint;
		String supportText;
		private int attitude,upCount,replyCount;
		List<BookShareMeta.MRapicUploadItem> uploadBooks;
		/**
		 * Support 0 resets the stored point and text and shows a plain prompt. Otherwise the
		 * prompt shows the supported point, and both values are passed on by the publish actions.
		 */
		protected void setSupportInfo(int support,String text) {
			if(support == 0) {
				supportText=text;
				pointText.setText("点击评论");
				supportPoint=0;
				supportText="";
			} else {
				pointText.setText(String.format("您已支持观点[%d] 点击评论", support));
				supportPoint=support;
				supportText=text;
			}
		}

		/**
		 * Three gates run in order: the app login, the FileSynHelper cloud login, then one
		 * book-list fetch at a time. After the cloud login, OnLogin calls this again. A cached
		 * non-empty book list is reused without a new request.
		 */
		private void startBatchUpload() {
			if(!InforSyn.getInstance().isLogin(this)) {
				FileSynHelper.getInstance().login(this, "all", 100, 4);
			} else if(!FileSynHelper.getInstance().isLogin(this)){
				FileSynHelper.getInstance().addBaiduYunLoginOvserver(this);
				FileSynHelper.getInstance().loginBaiduYun(this, false);
			} else if(!fetchingBooks){
				fetchingBooks = true;
				if(uploadBooks != null && uploadBooks.size() > 0) {
					showBatchUploadDialog();
					fetchingBooks = false;
				} else
					BookShareAPI.getInstance().GetBatchedBooks(topicId, this);
			}
		}

		/**
		 * Reads the title from topicDetail, so it relies on the detail having loaded; button 0
		 * hands the book list to BookUploadManager.
		 */
		private void showBatchUploadDialog() {
			String str = String.format("本帖共有【%d】本小说可以下载，一键搬书，不耗流量轻松将小说收入云书库~",uploadBooks.size());
			PopupDialogBuilder.create(this,false)
			.setMessage(str)
			.addButton("开始搬书",null)
			.setButtonColors(0xffffffff, 0xffdcdcdc)
			.setListener(new PopupDialogBuilder.PopupClickListener() {
				@Override
				public void onClick(int which) {
					if(which == 0) {
						BookUploadManager.getInstance().startUpload(topicId, ((BookShareMeta.MbookSmallBarTopicDetail)topicDetail).iTitle,uploadBooks);
					}
				}
			});
		}

		/**
		 * Resumes the batch upload after a successful cloud login, unless the activity is
		 * finishing.
		 */
		@Override
		public void OnLogin(boolean status) {
			if(status&&!isFinishing()) {
				startBatchUpload();
			}
		}
		@Override
		public void OnLogout() {
		}
		/**
		 * Only a successful share is reported to BookshelfSyncHelper; failure and cancel are
		 * ignored.
		 */
		ShareManager.ShareListener shareResultListener = new ShareManager.ShareListener() {
			@Override
			public void onShareSuccess(int target) {
				BookshelfSyncHelper.onTopicShared(topicId);
			}
			@Override
			public void onShareFailure(int target) {
			}
			@Override
			public void onShareCancel(int target) {
			}
		};
		/**
		 * Empty text shows a toast and keeps the panel open. Otherwise the input is cleared, the
		 * panel is dismissed, and the reply is sent with the position data that locateLastReply
		 * stored on the item.
		 */
		BookBarInputToolNoteDetail.SubmitListener submitListener = new BookBarInputToolNoteDetail.SubmitListener() {
			@Override
			public void onSubmit(Object obj, String text) {
				BookShareMeta.MBookBarCommentItem itemComment = (BookShareMeta.MBookBarCommentItem)obj;
				if(text == null || text.length() == 0) {
					Toast.makeText(MyApplication.getInstance().getApplicationContext(), "没有输入内容哦亲 ", Toast.LENGTH_SHORT).show();
				} else {
					inputTool.clearText();
					panelDialog.dismiss();
					sendReply(itemComment.iId, itemComment.iReplyReplyId, text,
							itemComment.iLastItemReplyId, itemComment.iLastItemPos, itemComment.iStyle);

				}
			}
		};
		/**
		 * Clearing commentSet means the empty view is hidden again only once a reply page or the
		 * detail has arrived. The page returns as opid 19.
		 */
		protected void loadTopicReplies(boolean load,long topicId,long replyId,int sortByTime,int ownerFirst,int refresh) {
			commentSet = null;
			BookShareAPI.getInstance().GetBookShareBarTopicReplies(load,topicId, replyId, sortByTime, onlyAuthor, refresh,this);
		}
		/**
		 * Handles the picture download started for opid 54. customObj is the String array of URL,
		 * title and content given to the request, and result is the saved file's path, which is
		 * decoded into the bitmap to share.
		 */
		@Override
		public void onComplete(int requestId,int httpStatus,Object result,Object customObj) {
			if(requestId == 100) {
				dismissLoading();
				if(httpStatus == 200) {
					Object[] obj = (Object[])customObj;
					String shareUrl = (String)obj[0], title = (String)obj[1], content = (String)obj[2];
					Bitmap bmp = ScreenUtils.decodeBitmap((String)result, -1, -1);
					shareToPlatform(shareUrl, null, bmp,title,content);
				} else {
					Toast.makeText(BookBarDetailBaseActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Called after a reply to this topic is published. With more than one row, the list
		 * reloads after 800 ms: sortOrder 1 reloads from the start, otherwise the page after the
		 * last row's id is fetched. The count and header are bumped right away.
		 */
		@Override
		public void onComplete(long topicId) {
			if(topicId != this.topicId||isFinishing()) return;
			final CommentListAdapter adapter = (CommentListAdapter)listView.getInnerAdapter();
			if(listView.getInnerAdapter().getCount() > 1) {
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (1 == sortOrder) {
							loadTopicReplies(true, topicId, 0, sortOrder, onlyAuthor, 1);
						} else {
							BookShareMeta.MBookBarCommentItem itemComment = (BookShareMeta.MBookBarCommentItem)adapter.getItem(listView.getInnerAdapter().getCount() - 1);
							loadTopicReplies(false, topicId, itemComment.iId, sortOrder, onlyAuthor, 0);
						}
					}
				},800);
			} else {
				loadTopicReplies(true, topicId, 0, sortOrder, onlyAuthor, 1);
			}
			// replyCount comes from the topic detail and is raised by one per publish, so the
			// header and label show the new total before the reload finishes.
			replyCount++;
			if (headerItem != null && listView != null) {
				headerItem.iBg = 1;
				headerItem.iOrder = sortOrder==0;
				headerItem.iTitle = String.format("全部评论(%d)", replyCount);
				headerItem.iCount = replyCount;
				headerItem.iDefTitle = "还没有评论";
				adapter.notifyDataSetChanged();
			}
			commentCountText.setText(""+replyCount);
		}
		/**
		 * Asks for up to 20 replies to commentId after afterReplyId. index and refresh come back
		 * in the opid 56 arguments and are used as the insertion point.
		 */
		private void loadReplyReplies(long commentId, long afterReplyId, int index, int refresh){
			BookShareAPI.getInstance().GetReplyReplies(afterReplyId, commentId, 20, index, refresh, 0, 0, 0,this);
		}
		/**
		 * replyId carries the comment's id; commentId is added only when replying to a reply
		 * (replyReplyId greater than 0). The position data rides along and returns in opid 55.
		 */
		private void sendReply(long commentId, long replyReplyId, String content, long lastItemReplyId, int lastItemPos, int lastItemStyle) {
			Map<String,String> params = new HashMap<String, String>();
			params.put("replyId", String.valueOf(commentId));
			if(replyReplyId > 0) {
				params.put("commentId", String.valueOf(replyReplyId));
			}
			params.put("content", content);
			BookShareAPI.getInstance().ReplyReplier(params, commentId, lastItemReplyId, lastItemPos, lastItemStyle, this);
		}
		/**
		 * The pull-to-refresh indicator is always stopped first. If the superclass handles the
		 * result, this returns false without further work.
		 */
		@Override
		public boolean OnNewDataArrived(int opid,int errcode,Object retobj,Object...args) {
			listView.onRefreshComplete();
			if(super.OnNewDataArrived(opid, errcode, retobj, args)) {
				return false;
			}
			if(errcode == 0) {
				if(opid == 18) {
					topicDetail = retobj;
					showTopicDetail(retobj);
					commentBtn.setClickable(true);
					likeBtn.setClickable(true);
					shareBtn.setClickable(true);
					rightButton.setClickable(true);
				} else if(opid == 19) {
					// args[0] is the refresh flag; an empty page on a later load shows a toast,
					// and refreshes go through showCommentSet even when empty.
					boolean refresh = (Boolean)args[0];
					BookShareMeta.MBookBarCommentSet commentSet = (BookShareMeta.MBookBarCommentSet)retobj;
					this.commentSet = commentSet;
					if(commentSet.iComments.size() <= 0 && !refresh) {
						Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
					} else
						showCommentSet(commentSet,refresh);
					rightButton.setClickable(true);
				} else if(opid == 36) {
					// Updates the like state locally, raising upCount by one, instead of reloading
					// the detail.
					Toast.makeText(this, "点赞成功", Toast.LENGTH_SHORT).show();
					attitude = 1;
					upCount++;
					likeCountText.setText(""+upCount);
					likeIcon.setImageDrawable(SkinManager.getTintedDrawable(R.drawable.bookbar_topic_comment_good_pressed, SkinManager.getInstance().colors[4].iValue));
				} else if(opid == 56) {
					// args[0] carries the comment id, the insertion position and a refresh flag, in
					// the order they were passed to GetReplyReplies.
					Object[] objs = (Object[])args[0];
					long commentId = (Long)objs[0];
					int index = (Integer)objs[1];
					int refresh = (Integer)objs[2];
					Map<String, Object> map = (Map<String, Object>)retobj;
					@SuppressWarnings("unchecked")
					List<BookShareMeta.MBookBarCommentItem> items = (List<BookShareMeta.MBookBarCommentItem>)map.get("comments");
					insertReplies(items, commentId, index, refresh);
				} else if(opid == 55) {
					// After a reply succeeds, it waits 500 ms and then fetches the replies
					// following lastItemReplyId, so the new reply is inserted at the stored
					// position through opid 56.
					Object[] objs = (Object[])args[0];
					final long commentId = (Long)objs[0];
					final long lastItemReplyId = (Long)objs[1];
					final int position = (Integer)objs[2];
					final int lastItemStyle = (Integer)objs[3];

					Toast.makeText(this, "回复评论成功", Toast.LENGTH_SHORT).show();
					rightButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							MyApplication.commentPosted = true;
							loadReplyReplies(commentId, lastItemReplyId, position, lastItemStyle);
						}
					}, 500);
				} else if(opid == 54) {
					// Targets 1 and 2 need a bitmap. With no picture URL the app icon is used;
					// otherwise the picture is downloaded with request id 100, and
					// onComplete(int,...) finishes the share and dismisses the loading dialog.
					final String shareUrl = (String)retobj, picurl = (String)args[0], title = (String)args[1], content = (String)args[2];
					if(StringUtils.isNotEmpty(shareUrl)){
						if(shareTarget == 1 || shareTarget == 2) {
							if(StringUtils.isEmpty(picurl)) {
								dismissLoading();
								Bitmap bmp = ((BitmapDrawable)getResources().getDrawable(R.drawable.icon)).getBitmap();
								shareToPlatform(shareUrl, null, bmp,title,content);
							} else{
								String path = AppPaths.rootDir+"/.iBook_tmp123/wxshare";
								HttpRequest req = new HttpRequest(100, picurl, HttpRequest.Method.METHOD_GET, this, new String[]{shareUrl,title,content});
								req.setSavePath(path);
								HttpEngine.getInstance().enqueue(req);
							}
						} else {
							dismissLoading();
							shareToPlatform(shareUrl, picurl, null,title,content);
						}
					} else {
						dismissLoading();
						Toast.makeText(BookBarDetailBaseActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
					}
				} else if(opid == 86) {
					// An empty book list shows a toast and returns early; a non-empty one is
					// cached for later taps and the upload dialog opens.
					if(retobj != null) {
						uploadBooks = (List<BookShareMeta.MRapicUploadItem>)retobj;
						// An empty book list shows a toast and returns early, ready to ask again.
						if(uploadBooks.size() == 0) {
							Toast.makeText(this, "木有书籍！", Toast.LENGTH_SHORT).show();
							fetchingBooks = false;
							return true;
						}
						showBatchUploadDialog();
					}
					fetchingBooks = false;
				}
				// The empty view is hidden as soon as either the topic detail or a reply page is
				// present.
				if(topicDetail != null || commentSet != null) {
					emptyView.setVisibility(View.GONE);
				}
				return true;
			} else {
				// A share failure only dismisses the loading dialog and shows a toast, leaving the
				// empty view alone.
				if(opid == 54) {
					dismissLoading();
					Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
					return true;
				}
				// While the empty view still shows (nothing has loaded yet), it shows the failure;
				// otherwise a toast does.
				if(errcode == Integer.MIN_VALUE){
					if(emptyView.getVisibility() != View.VISIBLE)
						Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
					else
						emptyView.showState(0);
				} else {
					if(emptyView.getVisibility() != View.VISIBLE)
						Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
					else
						emptyView.showState(2);
				}
				// Action-specific failure toasts come in addition to the general one above; a
				// failed book fetch also releases fetchingBooks.
				if(opid == 36) {
					Toast.makeText(this, "点赞失败", Toast.LENGTH_SHORT).show();
				} else if(opid == 55) {
					Toast.makeText(this, "回复评论失败", Toast.LENGTH_SHORT).show();
				} else if(opid == 86) {
					fetchingBooks = false;
					Toast.makeText(this, "获取书籍列表失败", Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		}
		/**
		 * Clearing topicDetail first means the cast-based actions cannot run on the previous
		 * topic's detail; the result returns as opid 18.
		 */
		protected void loadTopicDetail(long topicId) {
			topicDetail = null;
			BookShareAPI.getInstance().GetBookShareBarTopicDetail(topicId, this);
		}
		protected void setTopicDetail(Object obj) {
			topicDetail = obj;
		}

		@Override
		public void onListRefresh(int refreshType) {
			if(refreshType == 1){
				CommentListAdapter adapter = (CommentListAdapter)listView.getInnerAdapter();
				if(listView.getInnerAdapter().getCount() > 0) {
					BookShareMeta.MBookBarCommentItem item = (BookShareMeta.MBookBarCommentItem)adapter.getItem(listView.getInnerAdapter().getCount() - 1);
					loadTopicReplies(false, topicId, item.iId, sortOrder, onlyAuthor, 0);
				} else {
					loadTopicReplies(false, topicId, 0, sortOrder, onlyAuthor, 1);
				}
			} else if(refreshType == 0) {
				loadTopicReplies(true, topicId, 0, sortOrder, onlyAuthor, 1);
			}
		}

		/**
		 * Each publish flips sortOrder, for example 1 to 0, and reloads from the first page;
		 * callbacks for other topics, or while finishing, are ignored.
		 */
		public void onTopicPublished(final long topicId) {
			if(topicId != this.topicId||isFinishing()) return;
			sortOrder = (sortOrder+1)%2;
			loadTopicReplies(true, this.topicId, 0, sortOrder, onlyAuthor, 1);
		}
		@Override
		public void onBookRefresh(final long id,final int type) {
			if(id != topicId||isFinishing()) return;
			headerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(0==type) {
						if(headerView instanceof BookBarBookDetailHeader)
							((BookBarBookDetailHeader) headerView).refresh();
						else if(headerView instanceof BookBarBookCommentDetailHeader) {
							((BookBarBookCommentDetailHeader) headerView).refresh();
						} else if(headerView instanceof BookBarBookLeiTailHeader) {
							((BookBarBookLeiTailHeader) headerView).refresh();
						}

					} else if(1==type) {
						CommentListAdapter adapter = (CommentListAdapter)listView.getInnerAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}, 500);
		}
		/**
		 * Moves newHeader to the end of the container; views already in the container stay where
		 * they are.
		 */
		protected void replaceHeader(View newHeader) {
			if(newHeader != null) {
				headerContainer.removeView(newHeader);
				headerContainer.addView(newHeader,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			BookSharePublishManager.getInstance().setTopicPublicRefreshListener(null);
			BookSharePublishManager.getInstance().setBookReshareRefreshListener(null);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			ActivityResultHelper.onActivityResult(requestCode, resultCode, data);
			if(requestCode == 100 && resultCode == RESULT_OK) {
				switch (data.getIntExtra("default_intent_key", -1)) {
				case 0: {
					Bundle bundle = new Bundle();
					String title = ((BookShareMeta.MbookSmallBarTopicDetail)topicDetail).iTitle;
					BookShareMeta.MBookBarPublishArgs args = new BookShareMeta.MBookBarPublishArgs();
					args.iFromSrc = 1;
					args.iTopicId = topicId;
					args.iCreaterStr = title;
					bundle.putSerializable("default_intent_key", args);
					ActivityNavigator.getInstance().openForResult(this, BookBarBookSharePublish.class, 300, bundle);
				}
				break;
				case 1:
				{
					CommentListAdapter adapter = (CommentListAdapter)listView.getInnerAdapter();
					BookShareMeta.MBookBarCommentItem item = (BookShareMeta.MBookBarCommentItem)adapter.listAdapter.items.get(replyPosition);
					toolContainer.setVisibility(View.VISIBLE);
					locateLastReply(adapter.listAdapter.items, replyPosition, item);
					inputTool.bindComment(item,0);
					showPanel(inputTool, true);
					final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					toolContainer.post(new Runnable() {
						@Override
						public void run() {
							if (imm != null) {
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					});
				}
				break;
				case 2:
					if (attitude == 1) {
						Toast.makeText(this, "您已点过赞", Toast.LENGTH_SHORT).show();
					} else {
						likeTopic();
					}
					break;
				case 3: {
					Bundle bundle = new Bundle();
					String title = ((BookShareMeta.MbookSmallBarTopicDetail)topicDetail).iTitle;
					BookShareMeta.MBookBarPublishArgs args = new BookShareMeta.MBookBarPublishArgs();
					args.iFromSrc = 1;
					args.iTopicId = topicId;
					args.iCreaterStr = title;
					args.iSupportPoint = supportPoint;
					args.iSupportStr = supportText;
					bundle.putSerializable("default_intent_key", args);
					ActivityNavigator.getInstance().openForResult(this, BookBarBookSharePublish.class,300, bundle);
				}
				break;
				case 4:
					startBatchUpload();
					break;
				default:
					break;
				}
			}
		}



		@Override
		public void onClick(View v) {
			if(leftButton == v) {
				finish();
			} else if(rightButton == v) {
				if(!InforSyn.getInstance().isLogin(this)) {
					FileSynHelper.getInstance().login(this, "all", 100, 0);
				} else {
					showOptionsPanel(onlyAuthor);
				}
			} else if(commentBtn == v) {
				if(!InforSyn.getInstance().isLogin(this)) {
					FileSynHelper.getInstance().login(this, "all", 100, 0);
				} else {
					Bundle bundle = new Bundle();
					String title = ((BookShareMeta.MbookSmallBarTopicDetail)topicDetail).iTitle;
					BookShareMeta.MBookBarPublishArgs args = new BookShareMeta.MBookBarPublishArgs();
					args.iFromSrc = 1;
					args.iTopicId = topicId;
					args.iCreaterStr = title;
					args.iTypeStr = "回帖";
					bundle.putSerializable("default_intent_key", args);
					ActivityNavigator.getInstance().openForResult(this, BookBarBookSharePublish.class, 300, bundle);
				}
			} else if(likeBtn == v) {
				if(!InforSyn.getInstance().isLogin(this)) {
					FileSynHelper.getInstance().login(this, "all", 100, 2);
				} else {
					if (attitude == 1) {
						Toast.makeText(this, "您已点过赞", Toast.LENGTH_SHORT).show();
					} else {
						likeTopic();
					}
				}
			} else if(shareBtn == v){
				startBatchUpload();
			} else if(v == titleText) {
				listView.smoothScrollToPosition(0);
			} else if(v == emptyView) {
				loadInitialData();
			} else if(v == pointText) {
				if(!InforSyn.getInstance().isLogin(this)) {
					FileSynHelper.getInstance().login(this, "all", 100, 3);
				} else {
					Bundle bundle = new Bundle();
					String title = ((BookShareMeta.MbookSmallBarTopicDetail)topicDetail).iTitle;
					BookShareMeta.MBookBarPublishArgs args = new BookShareMeta.MBookBarPublishArgs();
					args.iFromSrc = 1;
					args.iTopicId = topicId;
					args.iCreaterStr = title;
					args.iSupportPoint = supportPoint;
					args.iSupportStr = supportText;
					bundle.putSerializable("default_intent_key", args);
					ActivityNavigator.getInstance().openForResult(this, BookBarBookSharePublish.class,300, bundle);
				}
			}
		}
		/**
		 * Progress updates from the HTTP callback are ignored.
		 */
		@Override
		public void onUpdate(int arg0, int arg1, int arg2, Object arg3) {
		}
		/**
		 * Action sheet: author-only toggle, complaint, share and cancel.
		 */
		protected void showOptionsPanel(int onlyAuthor) {
			// The parameter only picks the first button's label: 0 offers author-only, 1 offers
			// show-all. The dialog is dismissed before any option runs.
			final PopupDialog dialog = new PopupDialog(this, R.layout.bookbar_btn_panel);
			dialog.setAnimations(R.anim.translate_in_from_bottom, R.anim.translate_out_to_bottom);
			dialog.setPosition(Gravity.BOTTOM, 0, this.getWindow().getDecorView().findViewById(android.R.id.content).getHeight(), true);
			dialog.show();
			dialog.setDimColor(0x66000000);
			dialog.setBackground(ViewDrawables.getDrawable(R.drawable.bottomdlg_bg));
			dialog.findViewById(R.id.btngroup_ll).setBackgroundDrawable(ViewDrawables.getDrawable(R.drawable.bottomdlg_btn_normal));
			dialog.findViewById(R.id.btnclosegroup_ll).setBackgroundDrawable(ViewDrawables.getDrawable(R.drawable.bottomdlg_btn_normal));
			dialog.findViewById(R.id.lineView).setBackgroundDrawable(ViewDrawables.getDrawable(R.drawable.bottomdlg_btn_spaceline));
			dialog.findViewById(R.id.lineView2).setBackgroundDrawable(ViewDrawables.getDrawable(R.drawable.bottomdlg_btn_spaceline));
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					switch (v.getId()) {
					case R.id.btn_one:
						handleOption(0);
						break;
					case R.id.btn_two:
						handleOption(1);
						break;
					case R.id.btn_three:
						handleOption(2);
						break;
					default:
						break;
					}
				}
			};
			AutoNightTextView atntv = (AutoNightTextView)dialog.findViewById(R.id.btn_one);
			if(onlyAuthor == 0) atntv.setText("只看楼主");
			else  atntv.setText("查看全部");
			atntv.setThemeColors(0xff4c4c4c, 0xff888888);
			atntv.setOnClickListener(clickListener);
			atntv = (AutoNightTextView)dialog.findViewById(R.id.btn_two);
			atntv.setText("投诉举报");
			atntv.setThemeColors(0xff4c4c4c, 0xff888888);
			atntv.setOnClickListener(clickListener);
			atntv = (AutoNightTextView)dialog.findViewById(R.id.btn_three);
			atntv.setText("分享帖子");
			atntv.setThemeColors(0xff4c4c4c, 0xff888888);
			atntv.setOnClickListener(clickListener);
			atntv = (AutoNightTextView)dialog.findViewById(R.id.btn_cancel);
			atntv.setText("取消");
			atntv.setThemeColors(0xff4c4c4c, 0xff888888);
			atntv.setOnClickListener(clickListener);
		}
		/**
		 * Option 0 flips author-only mode and reloads from the start, option 1 opens the complaint
		 * screen for request 200, and option 2 opens the share dialog.
		 */
		protected void handleOption(int option) {
			if(option==0) {
				onlyAuthor = (onlyAuthor+1)%2;
				loadTopicReplies(true, topicId, 0, sortOrder, onlyAuthor, 1);
			} else if(option == 1) {
				Bundle bundle = new Bundle();
				bundle.putLong("default_intent_key", topicId);
				ActivityNavigator.getInstance().openForResult(this, Activity_ShuBar_Topic_Complaint.class, 200,bundle);
			} else if(option==2) {
				showShareDialog();
			}
		}
		@Override
		public void applySkin() {
			getWindow().getDecorView().setBackgroundDrawable(SkinManager.getDrawable(R.drawable.clientbg));
			findViewById(R.id.title_text_container).setBackgroundDrawable(SkinManager.getDrawable(R.drawable.titlebg, 0));
			titleText.setTextColor(SkinManager.getInstance().colors[0].iValue);
			commentBtn.setBackgroundDrawable(SkinManager.getDrawable(R.drawable.group_newmenu_bg, 0));
			likeBtn.setBackgroundDrawable(SkinManager.getDrawable(R.drawable.group_newmenu_bg, 0));
			shareBtn.setBackgroundDrawable(SkinManager.getDrawable(R.drawable.group_newmenu_bg, 0));
			bottomBar.setBackgroundDrawable(SkinManager.getDrawable(R.drawable.bookopepanel_bg, 0));
			pointText.setBackgroundDrawable(SkinManager.getDrawable(R.drawable.bookopepanel_bg, 0));
			commentIcon.setImageDrawable(SkinManager.getTintedDrawable(R.drawable.bookbar_topic_comment, SkinManager.getInstance().colors[10].iValue));
			likeIcon.setImageDrawable(SkinManager.getTintedDrawable(R.drawable.bookbar_topic_comment_good, SkinManager.getInstance().colors[10].iValue));
			shareIcon.setImageDrawable(SkinManager.getTintedDrawable(R.drawable.bookbar_topic_share, SkinManager.getInstance().colors[10].iValue));
			commentCountText.setColors(SkinManager.getInstance().colors[10], SkinManager.getInstance().nightColors[10]);
			likeCountText.setColors(SkinManager.getInstance().colors[10], SkinManager.getInstance().nightColors[10]);
			shareActionText.setColors(SkinManager.getInstance().colors[10], SkinManager.getInstance().nightColors[10]);
			pointText.setColors(SkinManager.getInstance().colors[3], SkinManager.getInstance().nightColors[3]);
			commentCountText.setText("");
			likeCountText.setText("");
			leftButton.setBackgroundDrawable(SkinManager.getDrawable(R.drawable.group_img_circleselector, 0));
			leftButton.setImageDrawable(SkinManager.getDrawable(R.drawable.toolbar_back));
			rightButton.setBackgroundDrawable(SkinManager.getDrawable(R.drawable.group_img_circleselector, 0));
			rightButton.setImageDrawable(SkinManager.getDrawable(R.drawable.toolbar_edit));
			listView.setSelector(SkinManager.getDrawable(R.drawable.listselector, 0));
			// The options button is hidden in special mode.
			if(isSpecialMode()) {
				rightButton.setVisibility(View.INVISIBLE);
				currentBottomView.setVisibility(View.GONE);
			}
			ScreenUtils.init();
			super.applySkin();
		}

		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			setIntent(intent);
			this.topicId = getIntent().getLongExtra("default_intent_key", 0L);
			this.intentType = getIntent().getIntExtra("default_intent_key2", 0);
			specialUse = getIntent().getIntExtra("specialuse", 0);
			specialTitle = getIntent().getStringExtra("specialtitle");
			if(getIntent().getBooleanExtra("specialtype", false)) {
				specialMode = 1;
				rightButton.setVisibility(View.INVISIBLE);
				shareBtn.setVisibility(View.GONE);
				sortOrder = 1;
			}
			BookSharePublishManager.getInstance().setTopicPublicRefreshListener(this);
			BookSharePublishManager.getInstance().setBookReshareRefreshListener(this);
			this.clearComments();
			loadInitialData();
		}

		/**
		 * Returns true only if a loading dialog was open; the field is cleared so showLoading can
		 * create a new one.
		 */
		protected boolean dismissLoading(){
			boolean ifDismiss=false;
			if(loadingDialog!=null){
				loadingDialog.dismiss();
				loadingDialog=null;
				ifDismiss=true;
			}
			return ifDismiss;
		}

		/**
		 * Only one loading dialog exists at a time, and none is created while finishing.
		 */
		protected void showLoading(String... text){
			if(loadingDialog!=null||isFinishing())return ;
			// With no message a plain loading dialog is shown; otherwise only the first string is
			// used.
			if(text.length<=0){
				loadingDialog = LoadingDialog.show(this);
			}else{
				loadingDialog = LoadingDialog.showWithMessage(this,text[0]);
			}
		}

		@Override
		protected void onPause() {
			super.onPause();
			// When finishing, the loading dialog is closed and the publish listeners are dropped
			// here, before onDestroy, so callbacks stop reaching a closing screen.
			if(isFinishing()) {
				dismissLoading();
				BookSharePublishManager.getInstance().setTopicPublicRefreshListener(null);
				BookSharePublishManager.getInstance().setBookReshareRefreshListener(null);
			}
		}

		@Override
		protected void onResume() {
			super.onResume();
		}
}

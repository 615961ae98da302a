/*
 * Shows the detail page of a shared local book, with actions to share the book, save it to the
 * user's cloud disk, or download it, and a recommended book list below. onCreate starts several
 * requests at once (ads, book info and store styles), and every reply comes back through
 * OnNewDataArrived, keyed by operation id. The book-info reply (op 59) fills the header and then
 * asks for the store list and the remote task info. The content area appears only once both the
 * book and the store list have loaded. Saving runs through uploadState, the cloud login callbacks
 * and the FileSynHelper delegate callbacks, and pendingDownload lets a finished save go straight
 * on to a download.
 */
package com.fenneLin.activityComm;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.adapter.StoreStyleListAdapter;
import com.fenneLin.adapter.WrapperListAdapter;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.baidupcs.FileSynHelper.BookSynTask;
import com.fenneLin.baidupcs.PCSFile;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookshare.BookShareMeta.MBookBarShareItem;
import com.fenneLin.bookshare.BookShareMeta.MBookContentTask;
import com.fenneLin.bookshare.BookSharePublishManager;
import com.fenneLin.bookshelf.BookshelfSyncHelper;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.bookstore.BookStoreManager;
import com.fenneLin.bookstore.OnlineBookStore;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.LoadingDialog;
import com.fenneLin.dialog.PopupDialog;
import com.fenneLin.dialog.PopupDialogBuilder;
import com.fenneLin.dialog.PopupDialogBuilder.PopupClickListener;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpEngine;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.image.ImageLoader;
import com.fenneLin.service.AdChannelHolder;
import com.fenneLin.service.ShareManager;
import com.fenneLin.service.ShareManager.ShareListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.util.ActivityResultHelper;
import com.fenneLin.util.AppPaths;
import com.fenneLin.util.ScreenUtils;
import com.fenneLin.util.SkinManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BannerAddView.BannerItem;
import com.fenneLin.views.BaseCustomDefinedView.BaseListener;
import com.fenneLin.views.BookBarAttachLocalBook;
import com.fenneLin.views.BookStoreStyle_24_Fragment;
import com.fenneLin.views.CircleImageView;
import com.fenneLin.views.GridViewContainer;
import com.fenneLin.views.HideWebView;
import com.fenneLin.views.InnerNotScrollListView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.OverScrollView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.ViewDrawables;
import com.liuyue.reader.R;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_StarShareLocalBookDetail  extends BookBarBaseActivity
	  implements  View.OnClickListener,FileSynHelper.FileSynDelegate
	  ,FileSynHelper.MLoginObserver, BookSharePublishManager.TopicPublisRfesh, HttpCallback, PullToRefreshListView.OnRefreshListener{
	/**
	 * Holds at most one dialog: showLoadingDialog creates one only while this is null, and
	 * dismissLoadingDialog sets it back to null.
	 */
	protected Dialog loadingDialog;
	private BookStoreStyle_24_Fragment bookStoreFragment;
	private AutoNightTextView tvTitle;
	private AutoNightTextView tvUser;
	private CircleImageView ivUser;
	private CircleImageView ivRedPush;
	private AutoNightTextView tvZc;
	private AutoNightTextView tvXz;
	private AutoNightTextView tvFx;
	private AutoNightImageView ivZc;
	private AutoNightImageView ivXz;
	private AutoNightImageView ivFx;
	private LinearLayout 	   zcLayout;
	private LinearLayout  	   xzLayout;
	private LinearLayout  	   fxLayout;
	private LinearLayout redPushLinear;
	private ImageView ivAddRight;
	private ImageView ivAddRight2;
	/**
	 * Ad banners from the op-92 reply. setupStyles removes each banner it places after a style of
	 * type 49 and appends whatever is left.
	 */
	private ArrayList<BannerItem> bannerItems;
	private MBookStoreStyle firstStyle;
	ImageView					backBtn;
	ImageView 					rightBtn;
	AlignedTextView				titleTv;
	BookBarAttachLocalBook attachView;
	LinearLayout				headerContainer;
	InnerNotScrollListView 		listView;
	NetRequestEmptyView			emptyView;
	/**
	 * Book from the op-59 reply. The download clone, the share cover choice and the red-push
	 * navigation all read it, and each of them does nothing or fails while it is null.
	 */
	MBookBarShareItem			bookItem;
	OverScrollView 				contentWrap;
	/**
	 * Copied from the bound item in showBookItem and used for the remote task request and for
	 * marking the topic as shared.
	 */
	long						topicId;
	String 						forumName;
	String						topicName;
	private long bookId;
	private String bookName;
	/**
	 * Poster id from the optional "posterId" intent extra. 0 means none was given; any other value
	 * overrides the item's own iPosterId when it is shown.
	 */
	private long posterId = 0L;
	Animation animIn;
	Animation animOut;
	Animation fadeIn;
	Animation fadeOut;
	MBookContentTask contentTask;
	private int shareType;
    /**
     * Save state: 1 is set just before rapidUpload, 2 in onSynFilish and -1 in onSynFail.
     * handleUploadData starts a new save only from 0 or -1.
     */
    private int uploadState = 0;
	/**
	 * Five entries in this order: content MD5, slice MD5, CRC32, file size as a decimal string,
	 * and file name as "name.format". rapidUpload reads indexes 0, 1, 2 and 4, and parses index 3
	 * as a long.
	 */
	private String[] fileInfo = null;
	/**
	 * True when the user asked to download: once the save finishes, or if it was already saved,
	 * downloadItem runs instead of only a toast.
	 */
	private boolean pendingDownload = false;
	private ArrayList<MBookStoreStyle> styleList = new ArrayList<MBookStoreStyle>();
   
	/**
	 * Counts the op-92 and op-100113 replies whether or not they succeeded. For ad channels 10 and
	 * 11, setupStyles builds the list only after both have arrived (count 2).
	 */
	private int loadCount = 0;
    /**
     * Hands a row click on to the row view's own click handling, so each style view reacts to taps
     * itself.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            view.performClick();
        }
    }
    ;
	boolean loaded = false;
	int postType = -1;
	MBookBarShareItem currentItem = null;
	/**
	 * storeLoaded and bookLoaded are each set to 1 by their reply and cleared by resetLoad;
	 * updateVisibility shows the content only when they add up to 2.
	 */
	private int storeLoaded = 0;
	private int bookLoaded = 0;
	/**
	 * Unregisters from both singletons so they stop calling back into this activity; onPause does
	 * the same when the activity is finishing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BookSharePublishManager.getInstance().setTopicPublicRefreshListener(null);
		FileSynHelper.getInstance().removeDelegate(this);
	}
	
	/**
	 * The reply comes back through OnNewDataArrived, where the op-59 branch reads the "book" map.
	 */
	private void loadLocalBookInfo(long bookId){
		BookShareAPI.getInstance().GetLocalBookInfo(bookId, this);
	}
	

	/**
	 * Binds a book to the header. The attach view is inflated and added only on the first call,
	 * and later calls just rebind it; its action opens the share popup.
	 */
	private void showBookItem(final MBookBarShareItem item){
		currentItem = item;
	    if(attachView == null){
	    	attachView = (BookBarAttachLocalBook) LayoutInflater.from(this).inflate(R.layout.activity_shuba_attachlocalbook, null);
			attachView.setPadding(ScreenUtils.dp2px(12.0F), ScreenUtils.dp2px(12.0F), ScreenUtils.dp2px(12.0F), ScreenUtils.dp2px(0.0F));
	    	headerContainer.addView(attachView);
	    	attachView.setBaseListener(new BaseListener() {
				
				@Override
				public void onAction() {
					showSharePopup();
				}
			});
	    }
	    // Copying the topic id here is what makes the loadRemoteTaskInfo call in the op-59 branch
	    // use this book's topic.
	    topicId = item.iTopicId;
	    // A poster id passed in the intent wins over the one the server sent, so the user row
	    // opens that person's page.
	    if(posterId != 0L){
	    	item.iPosterId = posterId;
	    }
	    attachView.bind(item, 0);
	    
	    // The reply count is appended only when it is positive; otherwise the plain title is
	    // shown.
	    if(item.iTopicReplyCount > 0)
	    	tvTitle.setText(item.iTopicTitle+"("+item.iTopicReplyCount+"");
	    else
	    	tvTitle.setText(item.iTopicTitle);
	    findViewById(R.id.user_linear).setVisibility(View.VISIBLE);
	    findViewById(R.id.button_linear).setVisibility(View.VISIBLE);
	    findViewById(R.id.line3).setVisibility(View.VISIBLE);
		tvUser.setText("\u67e5\u770b\u672c\u4e66\u5206\u4eab\u8005\u7684\u5176\u4ed6\u7cbe\u5f69\u5206\u4eab");
		// The portrait is requested only for a non-empty URL. The URL and the current image mode
		// are passed to ImageLoader through the view's tags.
		if(item.iPosterPortrait!=null && item.iPosterPortrait.length()>0){
			ivUser.setTag(R.id.tag_first, item.iPosterPortrait);
			ivUser.setTag(R.id.tag_second, Boolean.valueOf(MyApplication.imageMode));
			ImageLoader.getInstance().loadImage(ivUser, false);
		}
		ivRedPush.setImageDrawable(SkinManager.getDrawable(R.drawable.icon_bookdetail_book));
		ivRedPush.setBackColor(SkinManager.getInstance().colors[10].iValue);
		// Opens the poster's personal page, passing iPosterId under "default_intent_key".
		findViewById(R.id.user_linear).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putLong("default_intent_key", item.iPosterId);
				Intent intent = new Intent(Activity_StarShareLocalBookDetail.this,Activity_StarShareTopicPersonal.class);
				intent.putExtras(bundle);
				Activity_StarShareLocalBookDetail.this.startActivity(intent);
			}
		});
	    this.loaded = false;
	    // only a book with complete checksums can be saved to the cloud disk
	    if (!StringUtils.isEmpty(item.iContentMD5) && !StringUtils.isEmpty(item.iSliceMD5) && !StringUtils.isEmpty(item.iCRC32)){
			// The tag doubles as the upload data for handleUploadData. While it stays null, both
			// the save and the download buttons only show an error toast.
			tvXz.setTag(item);
	    }

	}
	
	/**
	 * Chooses what to do from uploadState. At 0 or -1 it builds fileInfo and starts the
	 * login-and-upload path; at 1 it only shows a toast; at 2 it either downloads or reports that
	 * the book is already saved. Null data and unknown data types do nothing.
	 */
	private void handleUploadData(Object data) {
		if (data == null)
			return;
		if (uploadState == 0 || uploadState == -1) {
			if (data instanceof MBookBarShareItem) {
				MBookBarShareItem shareItem = (MBookBarShareItem) data;
				// Example: an item of size 2048 named "A" in format "txt" gives {md5, sliceMd5,
				// crc32, "2048", "A.txt"}.
				fileInfo = new String[] {
						shareItem.iContentMD5, shareItem.iSliceMD5, shareItem.iCRC32,
						""+shareItem.iFileSize, shareItem.iBookName + "." + shareItem.iFormat};
			} else if (data instanceof String[]) {
				fileInfo = (String[]) data;
			} else {
				return;
			}
			checkLoginAndUpload();
		} else if (uploadState == 1) {
			Toast.makeText(this, "", Toast.LENGTH_LONG).show();
		} else if (uploadState == 2) {
			if(pendingDownload){
				downloadItem(fileInfo[4]);//直接下载
			}
			else{
			Toast.makeText(this, "已经上传云盘", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Works on a clone so that the cloud path and link are set on the copy and bookItem keeps its
	 * own fields. It does nothing while bookItem is null, and a failed clone is only logged.
	 */
	private void downloadItem(String path) {
		if(bookItem != null){
			try {
				MBookBarShareItem item = (MBookBarShareItem) bookItem.clone();
				item.iCloudPath = path;
				item.iCloudLink = FileSynHelper.getInstance().getCloudLink(path);
				attachView.showDownloading();
				BookSharePublishManager.getInstance().singleDownLoad(item);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
		}
	}
	}
	
	private String shareUrl = "";
	/**
	 * Shares the local book through the channel picked in the share popup. Each channel except 0
	 * gets the same arguments; channel 0 also puts the title in front of the body text, and any
	 * other channel value shares nothing.
	 */
	private void shareLocalBook(String url, int chanel) {
		shareUrl = url;
		Bitmap bitmap = null;
		// The cast binds before the modulo, so the cover is one of five by file size: for example,
		// size 1234 gives 1234 % 5 = 4. The drawable is assumed to be bitmap-backed.
		Drawable bookCoverDrawable = SkinManager.getDrawable(
				(int) bookItem.iFileSize % 5, 10010);
		if (bookCoverDrawable != null) {
			BitmapDrawable bd = (BitmapDrawable) bookCoverDrawable;
			bitmap = bd.getBitmap();
		}

		String title = "" + bookName.replaceAll("","") + "";
		String content = "分享自帖子《" + topicName +"";
		switch (chanel) {
		case 0:
			ShareManager.getInstance().share(this, chanel, title,
					title + content, url, null,  bitmap,adShareListener);
			break;
		case 1:
		case 2:
			ShareManager.getInstance().share(this, chanel, title, content, url,
					null, bitmap,adShareListener);
			break;
		case 3:
		case 4:
			ShareManager.getInstance().share(this, chanel, title, content, url,
					null,  bitmap,adShareListener);

			break;
		}
	}
	
	/**
	 * Asks for the first page of the book list for this name and forum; the reply is handled by
	 * the op-100113 branch.
	 */
	private void requestStoreData(String name, long forumId) {
		OnlineBookStore.getInstance().requestBookList(0L, 0, name, forumId, this);
	}
    BookShareMeta.MBookTaskInfo taskInfo = null;

    /**
     * Listener for topic shares: on success it records that the topic was shared and, when task
     * info is present, reports to its return URL.
     */
    ShareListener taskShareListener = new ShareListener() {
        
        @Override
        public void onShareCancel(int arg0) {
            
        }
        
        @Override
        public void onShareFailure(int arg0) {
            
        }
        
        @Override
        public void onShareSuccess(int arg0) {
            BookshelfSyncHelper.onTopicShared(topicId);
            if(taskInfo!=null){
                BookShareAPI.getInstance().DoUrlConnection(taskInfo.iReturnUrl, taskInfo.iType, Activity_StarShareLocalBookDetail.this);
            }
        }
    };

	/**
	 * An empty title or content falls back to taskInfo's text when taskInfo is set. Channel 0
	 * sends "title--content" with an image URL; channels 1 and 2 send a bitmap; channels 3 and 4
	 * send an image URL. Any other shareType shares nothing.
	 */
	private void shareTopic(String shareUrl, String imageUrl,Bitmap mb,String title,String content) {
	    if(StringUtils.isEmpty(title)&&taskInfo!=null)title=taskInfo.iTopicTitle;
	    if(StringUtils.isEmpty(content)&&taskInfo!=null)content=taskInfo.iTopicContent;
		switch (shareType) {
		case 0:
			ShareManager.getInstance().share(this, shareType, title,
					title+"--"+content, shareUrl, imageUrl,
					null,taskShareListener);
			break;
		case 1:
		case 2:
			ShareManager.getInstance().share(this, shareType, title, content, shareUrl, null,
					mb,taskShareListener);
			break;
		case 3:
		case 4:
			ShareManager.getInstance().share(this, shareType, title, content, shareUrl, imageUrl,
					null,taskShareListener);
			break;
		}
	}

    private void setupStyles(List<MBookStoreStyle> styleList) {
		// Builds the adapter list from the store styles and the ad banners, and changes the passed
		// styles in place.
		int type = AdChannelHolder.getChannel();
		// these channels wait for both the style list and the ads
		if(type == 11||type == 10){
			if(loadCount<2){
				return;
			}
		}
		// Example: styles of type [12, 5] with banners [A (native), B] become 49, then A as 47,
		// then 5, then B as 48 appended at the end. A null or empty style list gives an empty
		// adapter, with no banners either.
		ArrayList<MBookStoreStyle> list = new ArrayList<MBookStoreStyle>();
		if(styleList!=null&&styleList.size()>0){
			int size = styleList.size();
			// The last style gets dividerType -1.
			styleList.get(size-1).dividerType = -1;
			for(int i = 0;i<size;i++){
				// Type 12 is turned into 49 before the check below, so both types get a banner
				// after them.
				if(styleList.get(i).styleType == 12 ){
					styleList.get(i).styleType = 49;
				}
				list.add(styleList.get(i));
				// One banner at most is placed after each type-49 style. remove(0) takes it out,
				// so the loop below does not append it again.
				if(styleList.get(i).styleType == 49 ){
					if(bannerItems != null && bannerItems.size() > 0){
					MBookStoreStyle style = new MBookStoreStyle();
					if(bannerItems.get(0).nativeAd != null){
						style.styleType = 47;
					}else{
						style.styleType = 48;
					}
					style.bannerItem = bannerItems.remove(0);
					list.add(style);
					}
				}
			}
				// The banners that are left are appended in order, each as type 47 when it carries
				// a native ad and 48 otherwise.
				if(bannerItems != null && bannerItems.size() > 0){
					size = bannerItems.size();
				 for(int i = 0;i<size;i++){
						MBookStoreStyle style = new MBookStoreStyle();
						if(bannerItems.get(i).nativeAd != null){
							style.styleType = 47;
						}else{
							style.styleType = 48;
						}
						style.bannerItem = bannerItems.get(i);
						list.add(style);
				}

			}
		}
		StoreStyleListAdapter adapter = new StoreStyleListAdapter(this,list);
		WrapperListAdapter wrapperLAdapter = new WrapperListAdapter(adapter);
		listView.setAdapter(wrapperLAdapter);
		// The adapter is new each time, so the scroll view goes back to the top to show the list
		// from its start.
		contentWrap.smoothScrollTo(0, 0);
	}
	
	/**
	 * The reply comes back through OnNewDataArrived.
	 */
	private void loadRemoteTaskInfo(long topicId) {
		BookShareAPI.getInstance().GetRemoteTaskInfo(topicId, this);
	}

	/**
	 * The empty view always takes the opposite visibility to the content.
	 */
	private void setContentVisibility(int vi) {
		headerContainer.setVisibility(vi);
		listView.setVisibility(vi);
		emptyView.setVisibility(vi==View.VISIBLE?View.GONE:View.VISIBLE);
	}
	
	
	/**
	 * Same path as a plain save, but with the flag set so that a finished or earlier save goes on
	 * to downloadItem.
	 */
	private void startDownload() {
		pendingDownload = true;
		handleUploadData(tvXz.getTag());
	}
	
	/**
	 * Without fileInfo there is nothing to upload. If the user is not logged in to the cloud disk,
	 * the activity registers as login observer and OnLogin resumes the upload later; uploadState
	 * stays unchanged until then.
	 */
	private void checkLoginAndUpload() {
		if (fileInfo == null)
			return;
		if (!FileSynHelper.getInstance().isLogin(this)) {
			FileSynHelper.getInstance().addBaiduYunLoginOvserver(this);
			FileSynHelper.getInstance().loginBaiduYun(this, false);
		}
		else{
			// Set before the call, so a second tap during the upload only shows the "in progress"
			// toast.
			uploadState = 1;
			rapidUpload();
		}
	}
	
	/**
	 * Precondition: fileInfo is set and index 3 is a decimal size, or parseLong throws. The result
	 * arrives through onSynFilish or onSynFail.
	 */
	private void rapidUpload() {
		FileSynHelper.getInstance().RapidUpload(fileInfo[0], fileInfo[1], fileInfo[2], fileInfo[4], Long.parseLong(fileInfo[3]));
	}
	
	/**
	 * Ads are requested only for channels 10 and 11. Those are also the only channels for which
	 * setupStyles waits for loadCount to reach 2.
	 */
	private void loadAds(){
		int type = AdChannelHolder.getChannel();
		if(type == 11||type == 10)
		BookShareAPI.getInstance().GetAdLists("/api/ad/ad/getNativeAd?ad_channal_code=lyxsa20190108xqy&num=9",  this);
	}
	/**
	 * Looks up the views and wires their listeners. It has to run before applySkin and before any
	 * reply handler, since those use these fields without null checks.
	 */
	private void initViews() {
		ivAddRight 					= (ImageView) findViewById(R.id.right_add);
		ivAddRight2= (ImageView) findViewById(R.id.right_add2);
		backBtn						= (ImageView) findViewById(R.id.toolbar_left_btn);
		rightBtn 					=(ImageView) findViewById(R.id.toolbar_right_btn);
		bookStoreFragment = (BookStoreStyle_24_Fragment) findViewById(R.id.bookstorestyle_24);
		titleTv						= (AlignedTextView) findViewById(R.id.title_tv);
		titleTv.setStyleColorEnable(false);
		titleTv.setTextAlign(2);
		titleTv.setOnClickListener(this);
		titleTv.setText("");
		tvUser 						= (AutoNightTextView) findViewById(R.id.tv_user);
		ivUser 						= (CircleImageView) findViewById(R.id.iv_user);
		
		ivRedPush 					= (CircleImageView) findViewById(R.id.iv_RedPush);
		redPushLinear				= (LinearLayout) findViewById(R.id.redpush_linear);
		// Opens the activity detail for the book's topic, and does nothing until the book info has
		// loaded.
		redPushLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bookItem!=null){
    				Bundle bundle = new Bundle();
    				bundle.putLong("default_intent_key", bookItem.iTopicId);
    				bundle.putInt("default_intent_key2", 0);
		    		ActivityNavigator.getInstance().start(Activity_ShuBar_Active_Detail.class, bundle);
				}
			}
		});
		
		tvTitle						= (AutoNightTextView) findViewById(R.id.tv_ReadCount);
		contentWrap 				= (OverScrollView) findViewById(R.id.content_wrap);
		listView					= (InnerNotScrollListView) findViewById(R.id.listview);
		listView.setDividerHeight(ScreenUtils.dp2px(0.0F));
		listView.setPadding(0, 0, 0, 0);
		listView.setOnItemClickListener(itemClickListener);
		emptyView					= (NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		// Retry taps arrive at onClick, whose emptyView branch reloads the page.
		emptyView.setOnRetryListener(this);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.showState(1);
		headerContainer				= (LinearLayout) findViewById(R.id.header_container);
		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.VISIBLE);
		
		tvZc					 = (AutoNightTextView) findViewById(R.id.zc_tv);
		tvXz					 = (AutoNightTextView) findViewById(R.id.xz_tv);
		tvFx					 = (AutoNightTextView) findViewById(R.id.fx_tv);
		ivZc					 = (AutoNightImageView) findViewById(R.id.zc_iv);
		ivXz					 = (AutoNightImageView) findViewById(R.id.xz_iv);
		ivFx					 = (AutoNightImageView) findViewById(R.id.fx_iv);
		zcLayout				 = (LinearLayout) findViewById(R.id.zc_ll);
		xzLayout				 = (LinearLayout) findViewById(R.id.xz_ll);
		fxLayout				 = (LinearLayout) findViewById(R.id.fx_ll);
		zcLayout.setOnClickListener(this);
		xzLayout.setOnClickListener(this);
		fxLayout.setOnClickListener(this);
		
		
		initAnimations();
		// This registration is undone in onDestroy, and in onPause when the activity is finishing.
		BookSharePublishManager.getInstance().setTopicPublicRefreshListener(this);
	}
	

	private void initAnimations() {
		animIn = AnimationUtils.loadAnimation(this, R.anim.translate_in_from_bottom);
		animOut = AnimationUtils.loadAnimation(this, R.anim.translate_out_to_bottom);
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.dlg_fade_in_anim);
		fadeOut = AnimationUtils.loadAnimation(this, R.anim.dlg_fade_out_anim);
	}
	/**
	 * Clears both loaded flags and hides the content before requesting again, so the page stays
	 * hidden until both replies have arrived again. The store list is requested again only from
	 * the book-info reply.
	 */
	private void resetLoad() {
		this.storeLoaded = 0;
		this.bookLoaded = 0;
		setContentVisibility(View.GONE);
		loadLocalBookInfo(bookId);
	}
	@Override
	public void onComplete(long topicId) {
		
	}
	/**
	 * Example: with storeLoaded 1 and bookLoaded 0 the sum is 1, so the content stays hidden and
	 * the empty view is shown.
	 */
	private void updateVisibility() {
		// content is shown once both the store list and the book info have loaded
		if (storeLoaded + bookLoaded == 2) {
			setContentVisibility(View.VISIBLE);
		} else {
			setContentVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Opens a bottom sheet with four share targets in one row. The tapped position p becomes
	 * channel p; the server's share URL then arrives as op 80, which calls shareLocalBook.
	 */
	private void showSharePopup() {
		final PopupDialog popup = new PopupDialog(this,R.layout.custom_share_activity);
			popup.setAnimations(R.anim.translate_in_from_bottom, R.anim.translate_out_to_bottom);
		// The popup is positioned using the height of the content view.
		popup.setPosition(Gravity.BOTTOM,0,
				getWindow().getDecorView().findViewById(android.R.id.content).getHeight()
				,true);
		popup.show();
		popup.setDimColor(0x66000000);
		popup.setBackground(ViewDrawables.getDrawable(R.drawable.bottomdlg_bg));
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("name", "");
		data.put("image", R.drawable.share_icon_1);
		list.add(data);
		data = new HashMap<String, Object>();
		data.put("name", "");
		data.put("image", R.drawable.share_icon_2);
		list.add(data);
		data = new HashMap<String, Object>();
		data.put("name", "");
		data.put("image", R.drawable.share_icon_3);
		list.add(data);
		data = new HashMap<String, Object>();
		data.put("name", "QQ");
		data.put("image", R.drawable.share_icon_4);
		list.add(data);
		GridViewContainer gridView = (GridViewContainer) popup.getContentView();
		gridView.setItems(list);
		gridView.setColumns(4);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int chanel = 0;
				switch (position) {
				case 0:
					chanel = 0;
					popup.dismiss();
					break;
				case 1:
					chanel = 1;
					popup.dismiss();
					break;
				case 2:
					chanel = 2;
					popup.dismiss();
					break;
				case 3:
					chanel = 3;
					popup.dismiss();

					break;

				}
				// The loading dialog stays up until the op-80 reply dismisses it.
				BookShareAPI.getInstance().GetShareSocialUrlForLocalBook(bookId, bookName, chanel, Activity_StarShareLocalBookDetail.this);
				showLoadingDialog("");
			}
		});
	}
	
	/**
	 * Set by onGetFileInfoFinish: any non-null list counts as a name clash, even an empty one.
	 */
	boolean hasDuplicateName = false;
	
	/**
	 * When there is a name clash it asks first: button id 0 uploads anyway, and id -1 resets
	 * uploadState to 0 so the save can be started again. Without a clash it uploads right away.
	 */
	private void confirmUpload() {
		if (hasDuplicateName) {
			final PopupDialogBuilder builder = PopupDialogBuilder.create(this, true);
			builder.setMessage("\u60a8\u8981\u4e0a\u4f20\u7684\u4e66\u7c4d\u4e2d\u542b\u6709\u4e0e\u4e91\u4e66\u5e93\u540c\u540d\u7684\u4e66\u7c4d\uff0c\u575a\u6301\u4e0a\u4f20\u5219\u4f1a\u8986\u76d6\u539f\u4e66\u7c4d").setButtons("", "\u8df3\u8fc7\u540c\u540d\u4e66\u7c4d").setDimColor(0x66000000).setCancelable(true).setListener(new PopupClickListener() {
				
				@Override
				public void onClick(int id) {
					builder.getDialog().dismiss();
					if (id == 0) {
						rapidUpload();
					} else if (id == -1) {
						uploadState = 0;
					}
				}
			});
		} else {
			rapidUpload();
		}
	}
	
	
	/**
	 * Counts a successful share toward the share reward only while a reward is pending, then
	 * clears the pending flag so that one share is counted once.
	 */
	ShareListener adShareListener = new ShareListener() {
		
		@Override
		public void onShareCancel(int arg0) {
		
			
		}
		
		@Override
		public void onShareFailure(int arg0) {
		}
		
		@Override
		public void onShareSuccess(int arg0) {
			if(AdChannelHolder.isShareRewardPending()){
				AdChannelHolder.setShareCount(AdChannelHolder.getShareCount()+1);
				AdChannelHolder.setShareRewardPending(false);
			}
		}
	};
	
	/**
	 * Does nothing while a dialog is already showing or the activity is finishing. Only the first
	 * tip is used, and with no tips the plain dialog is shown.
	 */
	protected void showLoadingDialog(String ...tips) {
		if(loadingDialog == null && !isFinishing()) {
			if(tips.length <= 0) {
				loadingDialog = LoadingDialog.show(this);
			} else {
				loadingDialog = LoadingDialog.showWithMessage(this, tips[0]);
				}
			}
		}
	
	
	/**
	 * Colors every view for the current skin. Icons, dividers and the add buttons are tinted with
	 * colour index 10, taken from nightColors in night mode and from colors otherwise.
	 */
	@Override
	public void applySkin() {
		super.applySkin();
		getWindow().getDecorView().setBackgroundDrawable(SkinManager.getDrawable(R.drawable.clientbg));
		findViewById(R.id.title_text_container).setBackgroundDrawable(SkinManager.getDrawable(R.drawable.titlebg, 0));
		titleTv.setTextColor(SkinManager.getInstance().colors[0].iValue);
		backBtn.setBackgroundDrawable(SkinManager.getDrawable(R.drawable.group_img_circleselector, 0));
		backBtn.setImageDrawable(SkinManager.getDrawable(R.drawable.toolbar_back));
		rightBtn.setBackgroundDrawable(SkinManager.getDrawable(R.drawable.group_img_circleselector, 0));
		rightBtn.setImageDrawable(SkinManager.getDrawable(R.drawable.toolbar_bookshelf));
		listView.setSelector(SkinManager.getDrawable(R.drawable.listselector, 0));
		tvTitle.setColors(SkinManager.getInstance().colors[10], SkinManager.getInstance().nightColors[10]);
		tvUser.setColors(SkinManager.getInstance().colors[10], SkinManager.getInstance().nightColors[10]);
		ivZc.applyNightMode();
		ivXz.applyNightMode();
		ivFx.applyNightMode();
		ivRedPush.invalidate();
		if(Config.ReaderSec.iNightmode) {
			findViewById(R.id.line2).setBackgroundDrawable(SkinManager.getDrawable(R.drawable.divider, 0));
			findViewById(R.id.line3).setBackgroundDrawable(SkinManager.getDrawable(R.drawable.divider, 0));
			SkinManager.tintDrawable(ivZc.getDrawable(), SkinManager.getInstance().nightColors[10].iValue);
			SkinManager.tintDrawable(ivXz.getDrawable(), SkinManager.getInstance().nightColors[10].iValue);
			SkinManager.tintDrawable(ivFx.getDrawable(), SkinManager.getInstance().nightColors[10].iValue);
			ivAddRight.setImageDrawable(SkinManager.getTintedDrawable(R.drawable.add, SkinManager.getInstance().nightColors[10].iValue));
			ivAddRight2.setImageDrawable(SkinManager.getTintedDrawable(R.drawable.add, SkinManager.getInstance().nightColors[10].iValue));
		} else {
			SkinManager.tintDrawable(ivZc.getDrawable(), SkinManager.getInstance().colors[10].iValue);
			SkinManager.tintDrawable(ivXz.getDrawable(), SkinManager.getInstance().colors[10].iValue);
			SkinManager.tintDrawable(ivFx.getDrawable(), SkinManager.getInstance().colors[10].iValue);
			findViewById(R.id.line2).setBackgroundDrawable(SkinManager.getDrawable(R.drawable.divider, 0));
			findViewById(R.id.line3).setBackgroundDrawable(SkinManager.getDrawable(R.drawable.divider, 0));
			ivAddRight.setImageDrawable(SkinManager.getTintedDrawable(R.drawable.add, SkinManager.getInstance().colors[10].iValue));
			ivAddRight2.setImageDrawable(SkinManager.getTintedDrawable(R.drawable.add, SkinManager.getInstance().colors[10].iValue));
		}
		tvZc.setColors(SkinManager.getInstance().colors[10], SkinManager.getInstance().nightColors[10]);
		tvXz.setColors(SkinManager.getInstance().colors[10], SkinManager.getInstance().nightColors[10]);
		tvFx.setColors(SkinManager.getInstance().colors[10], SkinManager.getInstance().nightColors[10]);
		// The red-push back colour is reapplied only if it was already set, which showBookItem
		// does once a book is bound.
		if(ivRedPush.getmBackColor() != 0){
			ivRedPush.setBackColor(SkinManager.getInstance().colors[10].iValue);
		}
		ScreenUtils.init();
	}
	
	
	/**
	 * Returns whether a dialog was showing, and clears the field so the next showLoadingDialog can
	 * create a new one.
	 */
	protected boolean dismissLoadingDialog() {
		if(loadingDialog!= null) {
			loadingDialog.dismiss();
			loadingDialog = null;
			return true;
		}
		return false;
	}
	

	/**
	 * Request 200 is the account login started from the save or download buttons: on OK it goes on
	 * to cloud-disk login, or reloads if already logged in. 201 reloads on OK, 202 flags the app
	 * for refresh, 4000 opens the task detail for the returned "taskId" (default 0), and 203
	 * refreshes the ad channel.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultHelper.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 200){
			contentWrap.smoothScrollTo(0, 0);
			if(resultCode == RESULT_OK){
				if (!FileSynHelper.getInstance().isLogin(this)) {
					FileSynHelper.getInstance().addBaiduYunLoginOvserver(this);
					FileSynHelper.getInstance().loginBaiduYun(this, false);
				}
				else{
			    	MyApplication.needRefresh = true;
					this.resetLoad();
					this.emptyView.showState(1);
				}
			}
		}else if (requestCode == 201) {
			if(resultCode == RESULT_OK){
				this.resetLoad();
				this.emptyView.showState(1);
			}
		}else if(requestCode == 202){
	    	MyApplication.needRefresh = true;
		}else if(requestCode == 4000){
			if(data!=null){
				HideWebView
						.ShowBriefTaskDetail(this, data.getLongExtra("taskId", 0L));
			}
		}else if(requestCode == 203){
			AdChannelHolder.getInstance().refresh();
		}
	}

	/**
	 * The file lookup result decides whether confirmUpload warns about a name clash before
	 * uploading.
	 */
	@Override
	public void onGetFileInfoFinish(String path, List<PCSFile> list) {
		if (list != null) {
			hasDuplicateName = true;
		} else {
			hasDuplicateName = false;
		}
		confirmUpload();
	}

	@Override
	public void onMakeDirFinish(boolean ok, Object obj) {
		
	}

	@Override
	public void onGetYunBooksFinish(boolean ok, List<BookSynTask> tasks) {
		
	}

	@Override
	public void onGetUserStorageInfo(long total, long free) {
		
	}
	@Override
	public void onSearchFilesFinish(boolean ok, List<BookSynTask> list) {
		
	}

	@Override
	public void onDeleteFinish(boolean ok, List<BookSynTask> tasks) { }

	@Override
	public void onUpdateProgress(BookSynTask task) {
	}

	/**
	 * Marks the book as saved. If a download was requested it starts it from the saved path, and
	 * it records the saved book for the bookshelf.
	 */
	@Override
	public void onSynFilish(BookSynTask task) {
		uploadState = 2;
		Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		dismissLoadingDialog();
		if(pendingDownload){
		downloadItem(fileInfo[4]);
		}
		BookshelfSyncHelper.onBookSaved(bookId);
		}

	/**
	 * -1 lets the next tap on the save or download button start the save again.
	 */
	@Override
	public void onSynFail(BookSynTask task) {
		uploadState = -1;
		dismissLoadingDialog();
		Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
	}

	/**
	 * After a successful cloud login it resumes any save that was waiting for fileInfo, then
	 * reloads the page. A failed login changes nothing.
	 */
	@Override
	public void OnLogin(boolean bSucc) {
		if (bSucc) {
			if (fileInfo != null) {
				uploadState = 1;
				rapidUpload();
			}
	    	MyApplication.needRefresh = true;
			this.resetLoad();
			this.emptyView.showState(1);
		}
	}

	@Override
	public void OnLogout() {	
	}

	@Override
	public void onListRefresh(int state) {
	   }

	/**
	 * Handles clicks by comparing the view. Save and download both need the app account login
	 * first (request 200), then the cloud-disk login. Download also shows a one-time tip first,
	 * and a save turns pendingDownload off.
	 */
	@Override
    public void onClick(View v) {
		if (v == titleTv) {
			if (this.contentWrap != null)
		    contentWrap.smoothScrollTo(0, 0);
	    } else if (v == backBtn) {
	        finish();
	    } else if (v == rightBtn){
	    	MyApplication.backToShelf = true;
            ActivityNavigator.getInstance().backTo(MainSlidingActivity.class);
	    } else if (v == this.emptyView) {
			resetLoad();
			this.emptyView.showState(1);
	    } else if(v==fxLayout){
			showSharePopup();
	    }else if(v==xzLayout){
			if(!InforSyn.getInstance().isLogin(this)){
					FileSynHelper.getInstance().login(this, "all", 200);
			}else if(!FileSynHelper.getInstance().isLogin(this)){
				FileSynHelper.getInstance().addBaiduYunLoginOvserver(this);
				FileSynHelper.getInstance().loginBaiduYun(this, false);
			}else if(!Config.GetBoolean("down_book_tips", false)){
				final PopupDialogBuilder builder = PopupDialogBuilder.createStyled(this, 0,true);
				AlignedTextView view = (AlignedTextView) builder.getDialog().findViewById(R.id.title_tv);
				view.setTextColor(0xff666666);
				view.setText("\u4e0b\u8f7d\u4e91\u76d8\u5c0f\u8bf4\u9700\u5c06\u5c0f\u8bf4\u8f6c\u5b58\u5230\u60a8\u7684\u767e\u5ea6\u7f51\u76d8\uff08\u6211\u7684\u5e94\u7528\u6570\u636e/ibook/6"+getResources().getString(com.google.tts.R.string.tts_engine_security_warning)+"）,"+"1秒高速转存，您可随时随地在“我的云书库”中下载阅读。");
				builder.setSize(-1, -1);
				builder.setButtons("", null).setDimColor(0x66000000).setCancelable(true).setListener(new PopupClickListener() {
					
					@Override
					public void onClick(int id) {
						builder.getDialog().dismissWithAnimation();
						if (id == 0) {
							Config.PutBoolean("down_book_tips", true);
							if(tvXz.getTag() != null){
							startDownload();
							}else{
								Toast.makeText(Activity_StarShareLocalBookDetail.this,"书籍存在异常无法下载！", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}else{
				if(tvXz.getTag() != null){
				startDownload();
				}else{
					Toast.makeText(Activity_StarShareLocalBookDetail.this,"书籍存在异常无法下载！", Toast.LENGTH_SHORT).show();
				}
			}
	    }else if(v==zcLayout){
			// The same login checks as download. After them, the save goes through
			// handleUploadData without a following download.
			if(!InforSyn.getInstance().isLogin(this)){
					FileSynHelper.getInstance().login(this, "all", 200);
			}else if(!FileSynHelper.getInstance().isLogin(this)){
				FileSynHelper.getInstance().addBaiduYunLoginOvserver(this);
				FileSynHelper.getInstance().loginBaiduYun(this, false);
			}else{
				if(tvXz.getTag() != null){
					pendingDownload = false;
					handleUploadData(tvXz.getTag());
				}else{
					Toast.makeText(Activity_StarShareLocalBookDetail.this,"书籍存在异常无法转存！", Toast.LENGTH_SHORT).show();
				}
			}
	    }
    }

	/**
	 * Handles each reply by its operation id, and always passes it on to the superclass and
	 * returns that result.
	 */
	@Override
	public boolean OnNewDataArrived(int opid, int status, Object obj,
			Object... objs) {
		// Keeps only the first style of a successful reply.
		if(opid == 437) {
              if(status == 0) {
            	  ArrayList<MBookStoreStyle> list = (ArrayList<MBookStoreStyle>) obj;
            	  if(list != null&&list.size()>0) {
            		  firstStyle = list.get(0); 
            		  }
              }
		} else if (opid == 92) {
            // Ad reply: counted even on failure, so the list is still built when the ads do not
            // arrive.
            loadCount ++;
            if (status == 0) {
				bannerItems = (ArrayList<BannerItem>) obj;
            }
            setupStyles(styleList);
		}else if (opid == 100113) {
			 loadCount ++;
			 if (status == 0) {
					this.storeLoaded =1;
					styleList = (ArrayList<MBookStoreStyle>) obj;
					if(styleList == null){
					styleList = new ArrayList<MBookStoreStyle>();
					}
					  // A missing objs entry or a title that is not a String lands in the catch,
					  // and the list is still built afterwards.
					  try {
						String title = (String) objs[0];
						bookStoreFragment.setVisibility(View.VISIBLE);
						MBookStoreStyle style = new MBookStoreStyle();
						if(StringUtils.isNotEmpty(title)){
							style.title = title;
						}else{
							style.title = "";
						}
						bookStoreFragment.bind(style,0);
						bookStoreFragment.refresh();
	               } catch (Exception e2) {
	            	   // the header title is optional
	               }	
				setupStyles(styleList);
				updateVisibility();
			 }else{
				 emptyView.showState(2);
			 }
		}else if(opid == 59){
			if(status == 0){
			  bookLoaded =1;
			  Map<String, Object> map= (Map<String, Object>) obj;
			  long forumId;
			  if(obj!=null){
					bookItem =  (MBookBarShareItem) map.get("book");
					postType =  map.get("postType")!=null ? (Integer) map.get("postType"):1;
					forumName =  map.get("forumName")!=null ? (String) map.get("forumName"):"";
					topicName =  map.get("topicName")!=null ? (String) map.get("topicName"):"";
					forumId = map.get("forumId")!=null ? (Long) map.get("forumId"):0L;
					bookName = bookItem.iBookName;
			  } else {
					forumId = 0L;
			  }
			  // The topic title from the map replaces the item's own before binding, and binding
			  // also sets topicId.
			  if(bookItem!=null){
					bookItem.iTopicTitle = topicName;
					showBookItem(bookItem);  
			  }
			  updateVisibility();
			  // These follow-up requests wait for the book info because they need bookName,
			  // forumId and topicId.
			  requestStoreData(bookName, forumId);
			  loadRemoteTaskInfo(topicId);
			  // A pending download is dropped here when the book is not expired.
			  if(pendingDownload &&  !bookItem.iIsExpired){
					Toast.makeText(this, "", Toast.LENGTH_LONG).show();
					pendingDownload = false;
			  }
			}else{
				emptyView.showState(2);
			}
		}else if(opid == 54){
				String url = (String) obj;
				String imageUrl = (String) objs[0];
				String topictitle = (String) objs[1];
				String topicContent = (String) objs[2];
				if(StringUtils.isNotEmpty(url)){
					if (shareType != 1 && shareType != 2){
						dismissLoadingDialog();
						shareTopic(url,imageUrl,null,topictitle,topicContent);
					}else if(StringUtils.isEmpty(imageUrl)){
						// With no image URL, the app icon is shared as the bitmap.
						dismissLoadingDialog();
						shareTopic(url,null,((BitmapDrawable) getResources().getDrawable(R.drawable.icon)).getBitmap() ,topictitle,topicContent);
					}else{
					// download the share image first, the share continues in onComplete
					String pathStr = AppPaths.rootDir
								+ "/.iBook_tmp123/wxshare";
					// Request id 100 is matched in onComplete, and the custom object carries the
					// URL, title and content back there.
					HttpRequest aRequest = new HttpRequest(100,
								imageUrl, HttpRequest.Method.METHOD_GET, this,new String[] {url,topictitle,topicContent});
		    		         aRequest.setSavePath(pathStr);
					HttpEngine.getInstance().enqueue(aRequest);
					}
				}else{
					dismissLoadingDialog();
					Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				}
		}else if(opid == 80){
			  dismissLoadingDialog();
			  if(status == 0){
					String url = (String) obj;
					int chanel = (Integer) objs[0];
					if(StringUtils.isNotEmpty(url)){
						shareLocalBook(url,chanel);
					}else{
						Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
					}
			  }else{
				  Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
			  }
		}else if(opid == 85 && status == 0){
					contentTask = (MBookContentTask) obj;
		}
		return super.OnNewDataArrived(opid, status, obj, objs);
	}
	/**
	 * Cleanup runs here when finishing, because onDestroy may come much later and callbacks could
	 * arrive in between.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(this.isFinishing()){
			dismissLoadingDialog();
			BookSharePublishManager.getInstance().setTopicPublicRefreshListener(null);
			FileSynHelper.getInstance().removeDelegate(this);
		}
	}
	/**
	 * Registers as a delegate on every resume; it is removed only when finishing or on destroy.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		FileSynHelper.getInstance().addDelegate(this);
	}
	
	/**
	 * The views must exist before applySkin and the requests. The reloading state shows first,
	 * then the ads, book info and store styles are requested in parallel.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuba_active_localbook_detail);
		initViews();
		// The "bookId" extra must be a decimal string; a missing or non-numeric value makes
		// parseLong throw.
		bookId = Long.parseLong(getIntent().getStringExtra("bookId"));
		bookName = getIntent().getStringExtra("bookName");
		if(getIntent().getStringExtra("posterId")!=null){
			posterId = Long.parseLong(getIntent().getStringExtra("posterId"));
		}
		
		applySkin();
		emptyView.showState(1);
		loadAds();
		resetLoad();
		BookStoreManager.getInstance().requestStyles(6L, this);
	}
	

	@Override
	public void onCancel() {
		
	}

	/**
	 * Results of direct HTTP requests. For 100, a 200 status decodes the saved image file and
	 * shares the topic with it. For 101, a 200 status marks the book as no longer expired. Any
	 * other status shows a toast.
	 */
	@Override
	public void onComplete(int requestId, int httpStatus, Object result, Object customObj) {
		// The share image has been downloaded, so the share started in the op-54 branch continues
		// here.
		if(requestId == 100){
			dismissLoadingDialog();
			if(httpStatus == 200){
				Object[] array = (Object[]) customObj;
				String shareUrl = (String) array[0];
				String title = (String) array[1];
				String content = (String)array[2];
				shareTopic(shareUrl,null,ScreenUtils.decodeBitmap((String)result, -1, -1) ,title,content);
			}else{
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		}
		}else if(requestId == 101){
			dismissLoadingDialog();
			if(httpStatus == 200){
				bookItem.iIsExpired = false;
				Toast.makeText(this, "积分兑换成功", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
			}
		}
}

	@Override
	public void onUpdate(int what, int arg1, int arg2, Object obj) {
	}
}

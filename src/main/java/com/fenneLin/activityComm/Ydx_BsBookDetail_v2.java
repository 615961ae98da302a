/*
 * Shows a store book's detail screen and lets the user read a trial chapter, add the book to the
 * shelf, order it or share it. loadBookDetail starts a detail request and a comment-count request,
 * and every network result comes back through OnNewDataArrived, which dispatches on the operation
 * id. The detail result goes to refreshView, which fills the views, merges banner items into the
 * recommendation list and calls updateReadButtons. A read or add click first fetches the chapter
 * list and then the first chapter, and the content handlers save that chapter to a cache path
 * before opening the reader or writing a shelf record. State shared across these asynchronous
 * round trips includes bookInfo, bookId, bookStore, chapterFlag, previewFlag, needRefresh and
 * uniqueId.
 */
package com.fenneLin.activityComm;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.adapter.StoreStyleListAdapter;
import com.fenneLin.adapter.WrapperListAdapter;
import com.fenneLin.anim.ThumbFlyAnimation;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookformat.BookTypeUtils;
import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.bookshare.BookShareMeta.MBookBarPublishArgs;
import com.fenneLin.bookshelf.BookshelfSyncHelper;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookMeta.MBookContent;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.bookstore.BookMeta.MOnlineBookDetailInfo;
import com.fenneLin.bookstore.BookMeta.MYdxBookDetailInfo;
import com.fenneLin.bookstore.BookOpenHelper;
import com.fenneLin.bookstore.BookOpenHelper.BookOpenRequest;
import com.fenneLin.bookstore.BookStoreManager;
import com.fenneLin.bookstore.OnlineBookStore;
import com.fenneLin.config.Config;
import com.fenneLin.content.ContentLoader;
import com.fenneLin.dialog.PopupDialog;
import com.fenneLin.dialog.PopupDialogBuilder;
import com.fenneLin.dialog.PopupDialogBuilder.PopupClickListener;
import com.fenneLin.image.ImageLoader;
import com.fenneLin.record.ReadRecord.ReadRecordParams;
import com.fenneLin.service.AdChannelHolder;
import com.fenneLin.service.PurchaseHelper;
import com.fenneLin.service.ShareManager;
import com.fenneLin.service.ShareManager.ShareListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.util.ActivityResultHelper;
import com.fenneLin.util.AppPaths;
import com.fenneLin.util.ScreenUtils;
import com.fenneLin.util.SkinManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.BannerAddView.BannerItem;
import com.fenneLin.views.CircleImageView;
import com.fenneLin.views.GridViewContainer;
import com.fenneLin.views.HideWebView;
import com.fenneLin.views.InnerNotScrollListView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.OverScrollView;
import com.fenneLin.views.SkinRatingBar;
import com.fenneLin.views.ViewDrawables;
import com.fenneLin.views.textstyle.TextStyler;
import com.liuyue.reader.R;

import org.apache.commons.lang3.StringUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the animation listener for the cover "fly" overlay, the image-load callback for the
 * thumbnail, and the scroll listener that shows or hides the header background. Data requests pass
 * this activity as their callback, so their results arrive in OnNewDataArrived.
 */
public class Ydx_BsBookDetail_v2 extends BookstoreYdxBase implements Animation.AnimationListener,
		ImageLoader.ImageLoadListener,OverScrollView.OnScrollListener
{
	private OverScrollView scrollView;
	private ImageView bookThumb;
	private AlignedTextView introView;
	private TextView chapterView;
	private TextView replyView;
	private InnerNotScrollListView listView;
	private CircleImageView portraitView;
	private CircleImageView chapterIconView;
	private TextView countView;
	private AutoNightTextView wordCountView;
	/**
	 * Null until the detail response arrives, and set back to null when the request fails or the
	 * book changes. Most click handlers check it before they act.
	 */
	private BookMeta.MOnlineBookDetailInfo bookInfo;
	private AlignedTextView nameView;
	private AutoNightTextView authorView;
	private Button readOnlineBtn;
	private Button addToShelfBtn;
	private ThumbFlyAnimation animation;
	private ImageView coverAnimView;
	private NetRequestEmptyView emptyView;
	/**
	 * Holds the keys "count", "reply" and "portrait" from operation 88. loadBookDetail clears it
	 * so comments from an earlier book are not shown for a new one.
	 */
	private Map<String, Object> commentInfo=null;
	/**
	 * Kept apart from bookInfo and copied back onto it before the reader opens, so the id from the
	 * launch intent is the one the reader receives.
	 */
	private long bookId;
	private long updateTime;
	private int bookStore;
	/**
	 * Carries the caller's intent across the asynchronous chapter request. A value of -1 means
	 * "add to shelf and then read"; any other value is the chapter number used in the cache path.
	 * The content handlers reset -1 to 0 before saving.
	 */
	private int chapterFlag=0;
	private boolean bookStoreChanged=false;
	/**
	 * Gates updateReadButtons. Only while it is true is the shelf record queried again, and the
	 * query clears it. Any step that may change shelf state sets it back to true.
	 */
	private boolean needRefresh=true;
	/**
	 * The shelf record id for this book. A value above zero means the book is on the shelf, which
	 * switches the read button from trial reading to opening the local file.
	 */
	private long uniqueId=-1;
	private boolean uniqueIdFlag=false;
	private View topBg;
	/**
	 * Integer.MAX_VALUE means the launch intent supplied no group. Later code replaces it only
	 * while it still holds this value.
	 */
	private int groupId=Integer.MAX_VALUE;
	/**
	 * Set to 2 after a new shelf record is written and to 0 when the book was already on the
	 * shelf. When it is nonzero, onReadOnlineClick checks whether the download is still running.
	 */
	private int addState=0;
	private BookOpenRequest brequest=null;
	/**
	 * Records which button triggered a content-list fetch. true (the read click) makes the chapter
	 * request use flag 0 and open the trial chapter. false (the add click) makes it use -1, which
	 * leads to addToShelfAndRead.
	 */
	private boolean previewFlag=false;
	private AutoNightTextView sourceView;
	private AutoNightTextView onlinePersonsView;
	private AutoNightTextView fractionView;
	private SkinRatingBar ratingBar;
	private RelativeLayout bookInfoLayout;
	private LinearLayout keyTagLayout;
	private Button addToListBtn;
	private ImageView rightAddView;
	private ImageView rightAddView2;
	private AlignedTextView titleView;
	private AutoNightTextView wordCountTipsView;
	private AutoNightTextView onlinePersonsTipsView;
	/**
	 * Stored in a field because the share URL arrives asynchronously. showShareDialog reads it
	 * again once operation 100110 returns.
	 */
	private int shareType;
	private String shareTitle=null;
	private String shareText=null;
	private String shareUrl = null;
	/**
	 * Banner items from operation 100121. refreshView removes one item for each ad slot it fills,
	 * so a later render without a new response only has the leftover items.
	 */
	private List<BannerItem> bookStyles=null;
	/**
	 * Only a successful share is reported, through BookshelfSyncHelper. Cancellation and failure
	 * are ignored.
	 */
	ShareListener shareListener=new ShareListener() {
		@Override
		public void onShareCancel(int platform) {
		}

		@Override
		public void onShareFailure(int platform) {
		}

		@Override
		public void onShareSuccess(int platform) {
			BookshelfSyncHelper.onBookShared(bookInfo.bookId,bookInfo.bookStore);
		}
	};

	/**
	 * Maps a share type number from 0 to 5 to the string sent with the share-URL request. Any
	 * other number returns the initial value unchanged.
	 */
	static public String getChapterTypeName(int i){
		String fileType="";
			if(i == 0)
			{
				fileType = "";
			}
			else if(i == 1)
			{
				fileType = "";
			}
			else if(i == 2)
			{
				fileType = "";
			}
			else if(i == 3)
			{
				fileType = "";
			}
			else if(i == 4)
			{
				fileType = "";
			}
			else if(i == 5)
			{
				fileType = "";
			}
			return fileType;
	}
	
	/**
	 * Builds the cache file path for one chapter of an online book. Store 3 goes under the OnlineC
	 * tree and any other store under OnlineA, in the form root/bookId/sanitised name/chapter id.
	 * For example, bookId 42, store 1 and chapter 0 give a path under OnlineA/42/<name>/0. chpName
	 * must not be null because replaceAll is called on it.
	 */
	static public String buildOnlineCachePath(long bookId,int onlineType,int chapterid,String chpName)
	{		
		String localpath=null;
		if(onlineType==3){
			localpath = new StringBuilder(256).append(AppPaths.rootDir + "/.iBook_tmp123/Books/OnlineC/").
								append(bookId).append('/').
								append(chpName.replaceAll("", "_")).append('/').append(chapterid).append("").toString();
		}
		else{
			localpath = new StringBuilder(256).append(AppPaths.rootDir + "/.iBook_tmp123/Books/OnlineA/").
								append(bookId).append('/').
								append(chpName.replaceAll("", "_")).append('/').append(chapterid).append("").toString();
		}
		return localpath;

	}
	
	/**
	 * Returns null when fileName is empty. For store 3, every file sits in its own per-book
	 * folder, and an epub is named after the book with the .ipub suffix. For store 2, the file
	 * sits flat under OnlineD, with the suffix chosen by fileType (epub gives .ipub, mobi gives
	 * .iobi). Any other store uses the OnlineA layout with chapter 0, which matches
	 * buildOnlineCachePath for chapter 0.
	 */
	static public String buildBookFilePath(long bookId,int bookStore, String fileType, String fileName)
	{
		String sLocalFilePath = null;
		
		if(!StringUtils.isEmpty(fileName)){
            if(bookStore==3){
            	StringBuilder sbb = new StringBuilder(256);
            	sbb.append(AppPaths.rootDir + "/.iBook_tmp123/Books/OnlineC/");
            	sbb.append(bookId);
            	sbb.append('/');
            	String bookname = fileName.replaceAll("", "_");
            	sbb.append(bookname);
            	sbb.append('/');
            	if("epub".equalsIgnoreCase(fileType)){
            		sbb.append(bookname);
            		sbb.append(".ipub");
            	}
            	else{
            		sbb.append(0);
            		sbb.append("");
            	}
            	return sLocalFilePath = sbb.toString();
            }
            else if(bookStore==2){
            	StringBuilder sbb = new StringBuilder(256);
            	sbb.append(AppPaths.rootDir + "/.iBook_tmp123/Books/OnlineD/");
            	sbb.append(bookId);
            	sbb.append('/');
            	sbb.append(fileName.replaceAll("", "_"));
            	if("".equalsIgnoreCase(fileType))
            		sbb.append("");
            	else if("epub".equalsIgnoreCase(fileType))
            		sbb.append(".ipub");
            	else if("mobi".equalsIgnoreCase(fileType))
            		sbb.append(".iobi");
            	else if(StringUtils.isNotEmpty(fileType) && fileType.toLowerCase().startsWith(""))
            		sbb.append("");
            	else
            		sbb.append("");
            	return sLocalFilePath = sbb.toString();
            }
            else
            	return sLocalFilePath = new StringBuilder(256).append(AppPaths.rootDir + "/.iBook_tmp123/Books/OnlineA/").
						append(bookId).append('/').
						append(fileName.replaceAll("", "_")).append('/').append(0).append("").toString();
	    }
		return sLocalFilePath;
	}

	/**
	 * Call sites pass the chapter id as sourceId and the chapter name as comicId. chapterFlag has
	 * to be set before the request goes out, because the response handler reads it to choose
	 * between addToShelfAndRead and saveAndOpenOnline. Only stores 3 and 1 send a request.
	 */
	private void requestChapters(int store, int sourceId, String comicId, int chpid)
	{
		chapterFlag = chpid;
		
		if(store==3)
		    OnlineBookStore.getInstance().requestChapterContent(bookId,sourceId,comicId,false,Ydx_BsBookDetail_v2.this);
		else if(store==1)
			BookStoreManager.getInstance().requestChapterContent((int)bookId,sourceId,chpid,comicId,false,Ydx_BsBookDetail_v2.this);
		this.showWaitingDialog("正在获取章节...");
	}
	/**
	 * Copies the visible cover, without its padding, into the application so the reader can
	 * animate from it. Then it computes the cover's rectangle in window coordinates. For example,
	 * a thumbnail at (100,200) that is 120×160 with padding 10 on each side gives the rect
	 * (110,210,210,350).
	 */
	private void openReader(Bundle bundle)
	{
		int iLTSWidth   = bookThumb.getPaddingLeft();
		int iRTSWidth   = bookThumb.getPaddingRight();
		int iHTSWidth   = bookThumb.getPaddingTop();
		int iBTSWidth   = bookThumb.getPaddingBottom();
		int nLoc[] = new int[2];
		bookThumb.getLocationInWindow(nLoc);
		bookThumb.buildDrawingCache();
		// The crop excludes the padding on all four sides, so the view must be laid out and larger
		// than its padding, or the width or height passed here is not positive.
		Bitmap bitmap2 = Bitmap.createBitmap(bookThumb.getDrawingCache(),iLTSWidth, iHTSWidth,bookThumb.getWidth()-iRTSWidth-iLTSWidth, bookThumb.getHeight()-iBTSWidth-iHTSWidth);
		// A scaled copy at the same size is handed to the application before the drawing cache is
		// destroyed and the crop is recycled.
		MyApplication.getInstance().setOpenThumbnail(Bitmap.createScaledBitmap(bitmap2, bitmap2.getWidth(), bitmap2.getHeight(), false));
		bookThumb.destroyDrawingCache();
		if(bitmap2.isRecycled()==false)
		    bitmap2.recycle();
		Rect iRect = new Rect();
		iRect.set(nLoc[0] + iLTSWidth, nLoc[1] + iHTSWidth, nLoc[0]
				+ bookThumb.getWidth() - iRTSWidth, nLoc[1]
		        + bookThumb.getHeight() - iBTSWidth);			
		// The open and close rectangles are passed only below API level 26 and in portrait.
		// Otherwise the reader gets no rectangles.
		if(Build.VERSION.SDK_INT < 26 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			bundle.putParcelable("openrect", iRect); 
			bundle.putParcelable("closerect", iRect);
		}
		// Guards against starting the reader after the activity has begun finishing, for example
		// when a slow chapter response returns after the user leaves.
		if(!isFinishing())
			TextReader.open(bundle);
	}
	/**
	 * Looks up the shelf record for the book, with the out array reporting a second flag. It then
	 * shows either the read button or the add button and the divider next to it. For a book that
	 * is not on the shelf, an epub with a price but no order info gets a different add label from
	 * other books. It ends by scrolling to the top whether or not a refresh happened.
	 */
	private void updateReadButtons(MBookSimpleInfo bookInfo)
	{
		if(needRefresh){
		    if(bookInfo!=null)
		    {
			    int[] isbb=new int[1];
			    uniqueId=Config.getUniqueIdByBid(bookInfo.bookId, bookInfo.bookStore, isbb);
			    uniqueIdFlag= isbb[0]!=0;
			    readOnlineBtn.setText(uniqueId>0?"":"");
			    if(uniqueId>0)
			    {
				    ((View)readOnlineBtn.getParent()).setVisibility(View.VISIBLE);
				    ((View)addToShelfBtn.getParent()).setVisibility(View.GONE);
                    findViewById(R.id.vline1).setVisibility(View.GONE);
			    }
			    else
			    {
			    	if("epub".equalsIgnoreCase(bookInfo.fileType)&&StringUtils.isNotEmpty(((MOnlineBookDetailInfo)bookInfo).price)&&
			    			StringUtils.isEmpty(((MYdxBookDetailInfo)bookInfo).orderInfo)){
			    		addToShelfBtn.setText("");
			    	}
			    	else{
			    		if(bookStore==2)
			    			addToShelfBtn.setText("");
			    		else
			    			addToShelfBtn.setText("");					
		    		}
		    		((View)addToShelfBtn.getParent()).setVisibility(View.VISIBLE);
				    findViewById(R.id.vline1).setVisibility(View.VISIBLE);
			    }
			    // Cleared only after a successful lookup, so onResume does not query Config again
			    // until a click, a content open or a new detail result sets needRefresh.
			    needRefresh=false;
		    }
		}
		if(scrollView!=null)
	        scrollView.smoothScrollTo(0, 0);
	}
	/**
	 * Writes a shelf record for a downloadable or ordered book, then starts its download or open
	 * through BookOpenHelper. A result code of -10 means a new record was written. Zero or above
	 * means the book was already on the shelf, and the method returns without opening anything.
	 * Any other code falls through to the sync report and the open request, like -10.
	 */
	private void addToBookshelf(BookMeta.MYdxBookDetailInfo detailInfo){
		int iBookType=BookTypeUtils.getBookType(detailInfo.fileType);
		// When no group was supplied, a store 1 book gets the fixed group value below if
		// Config.AddBookshelfForCmcc returns 0. addToShelfAndRead applies the same rule.
		if(groupId==Integer.MAX_VALUE && detailInfo.bookStore==1 && Config.AddBookshelfForCmcc()==0)
			groupId=-2147483647;
		String  sLocalPath = buildBookFilePath(detailInfo.bookId,detailInfo.bookStore,detailInfo.fileType, detailInfo.bookName);
		ReadRecordParams recordParams=new ReadRecordParams();
		recordParams.completed=false;
		recordParams.hidden=false;
		recordParams.groupId=groupId;
		recordParams.bookType=iBookType;
		recordParams.filePath=sLocalPath;
		recordParams.progress=0.0;
		recordParams.bookStore=detailInfo.bookStore;
		recordParams.fileSize=BookTypeUtils.formatSize(detailInfo.fileSize);
		recordParams.sourceType=2;
		// The cover is written to the image cache before the record is added. This only happens
		// once the thumbnail has loaded (see saveCoverToFile).
		saveCoverToFile(detailInfo);
		long[] nResult = Config.AddReadRecord(-1,recordParams,detailInfo);
		if(nResult[0]==-10)
		{
			MyApplication.getInstance().refreshBookshelf();
			Toast.makeText(getApplicationContext(),"书籍成功加入书架",Toast.LENGTH_SHORT).show();
		    needRefresh=true;
			// Index 2 of the result holds the record id in both branches. updateReadButtons uses
			// it, and it is copied onto the open request below.
			uniqueId=nResult[2];
			addState=2;
			updateReadButtons(detailInfo);
		}
		else if(nResult[0]>=0)
		{
			Toast.makeText(getApplicationContext(), "此书已经在书架上",Toast.LENGTH_SHORT).show();
			uniqueId=nResult[2];
			addState=0;
			updateReadButtons(detailInfo);
			return;
		}
		BookshelfSyncHelper.onBookAddedToShelf(detailInfo.bookId,detailInfo.bookStore,detailInfo.bookName,detailInfo.author);
		// BookOpenHelper needs only identity, cover, order info and size, so a minimal detail
		// object is built rather than passing the full detail.
		BookMeta.MBookDetailInfo mbinfo=new BookMeta.MBookDetailInfo();
		mbinfo.bookId=detailInfo.bookId;
		mbinfo.bookStore=detailInfo.bookStore;
		mbinfo.bookName=detailInfo.bookName;
		mbinfo.coverUrl=detailInfo.coverUrl;
		BookMeta.BookMetaExtra metaExtra=new BookMeta.BookMetaExtra();
		metaExtra.orderInfo=detailInfo.orderInfo;
		metaExtra.fileSize= BookTypeUtils.formatSize(detailInfo.fileSize);
		mbinfo.extra=metaExtra;
		brequest = BookOpenHelper.createRequest(mbinfo,detailInfo.fileType,sLocalPath,"");
		brequest.uniqueId=uniqueId;
		openBook(brequest);
	}
	
	/**
	 * Skips both the fly animation and the start when the same request is already running, so
	 * repeated clicks neither restart the download nor replay the overlay.
	 */
	private void openBook(BookOpenRequest brequest){
		if(!BookOpenHelper.isInProgress(brequest))
		{
			coverAnimView.setVisibility(View.VISIBLE);
			coverAnimView.setImageDrawable(bookThumb.getDrawable());
			coverAnimView.clearAnimation();
			coverAnimView.startAnimation(animation);
		    BookOpenHelper.start(brequest);
		}
	}
	
	
	
	/**
	 * Used when a content response reports type 1, meaning the payload locates a chapter list
	 * rather than chapter text. The reply comes back through OnNewDataArrived.
	 */
	private void requestChapterList(String data){
		OnlineBookStore.getInstance().requestChaptersByData(data,false, this);
		this.showWaitingDialog("正在获取章节...");
	}
	/**
	 * Fetches chapter text by URL for epub previews. The reply is operation 100109, and chpid
	 * becomes the chapter number in the cache path.
	 */
	private void requestChapterListAt(String data,int chpid){
		chapterFlag = chpid;
		OnlineBookStore.getInstance().requestChapterByUrl(data,false, this);
		this.showWaitingDialog("正在获取章节...");
	}
	/**
	 * Handles operation 100017. It saves the chapter to the cache path for chapterFlag and
	 * registers the chapter list with book type 4. It then opens the reader in trial mode with the
	 * detail info attached. If the save fails, a toast is shown and nothing else changes.
	 */
	private void onContentReady(StringBuilder content){
		MYdxBookDetailInfo binfo=(MYdxBookDetailInfo)bookInfo;
		String bookPath=buildOnlineCachePath(binfo.bookId,binfo.bookStore,chapterFlag,binfo.bookName);
		String sLocalPath = ContentLoader.saveContent(bookPath, content);
		if(sLocalPath==null){
			Toast.makeText(this,
					"",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Config.SaveOnlineContents(binfo.bookName.replaceAll("", "_"),binfo.contents,binfo.chapterCount,bookId,4,binfo.bookStore);
		saveCoverToFile(binfo);
		// The intro is taken from the view rather than from the network field, so the reader shows
		// the same text the detail page displayed.
		binfo.intro=introView.getText();
		binfo.bookId=bookId;
		binfo.updateTime=updateTime;
		// The chapter count is reset to the size of the list just saved, so the reader's count
		// agrees with the stored contents.
		binfo.chapterCount=binfo.contents.size();
		Bundle bundle = new Bundle();
		bundle.putString("filename", sLocalPath);
		bundle.putBoolean("tryread",  true);
		bundle.putInt("groupid", groupId);
		bundle.putParcelable("bookinfo",  binfo);
		bundle.putInt("onlinetype",binfo.bookStore);
		bundle.putString("", String.valueOf(binfo.bookId));
		bundle.putBoolean("", true);
		openReader(bundle);
		// Set after the reader starts so that returning to this screen re-checks whether the book
		// was added from inside the reader.
		needRefresh = true;
	}
	/**
	 * The trial-read path for the read button. Like onContentReady, it saves the chapter and opens
	 * the reader, but it picks book type 5 or 4 from the status text. It keeps the chapter count
	 * reported by the server.
	 */
	private void saveAndOpenOnline(StringBuilder content){
		MOnlineBookDetailInfo binfo=bookInfo;
		String bookPath=buildOnlineCachePath(binfo.bookId,binfo.bookStore,chapterFlag,binfo.bookName);
		String sLocalPath = ContentLoader.saveContent(bookPath, content);
		if(sLocalPath==null){
			Toast.makeText(this,
					"",
					Toast.LENGTH_SHORT).show();
			return;
		}
		int booktype=binfo.status.contains("")?5:4;
		Config.SaveOnlineContents(binfo.bookName.replaceAll("", "_"),binfo.contents,binfo.chapterCount,bookId,booktype,binfo.bookStore);
		saveCoverToFile(binfo);
		binfo.intro=introView.getText();
		binfo.bookId=bookId;
		binfo.updateTime=updateTime;
		Bundle bundle = new Bundle();
		bundle.putString("filename", sLocalPath);
		bundle.putBoolean("tryread",  true);
		bundle.putInt("groupid", groupId);
		bundle.putParcelable("bookinfo",  binfo);
		bundle.putInt("onlinetype",binfo.bookStore);
		bundle.putString("", String.valueOf(binfo.bookId));
		openReader(bundle);
		needRefresh = true;
	}
	/**
	 * The add path for non-epub books. It plays the fly animation, saves the first chapter,
	 * registers the contents and writes a shelf record, but it does not open the reader. Unlike
	 * addToBookshelf, it reports the add to BookshelfSyncHelper and refreshes the buttons whether
	 * the record is new or already existed.
	 */
	private void addToShelfAndRead(StringBuilder content)
	{
		coverAnimView.setVisibility(View.VISIBLE);
		coverAnimView.setImageDrawable(bookThumb.getDrawable());
		coverAnimView.clearAnimation();
		coverAnimView.startAnimation(animation);
		// The animation starts before the save, so when the save fails the overlay still plays and
		// a toast follows.
		MOnlineBookDetailInfo binfo=bookInfo;
		String bookPath=buildOnlineCachePath(binfo.bookId,binfo.bookStore,chapterFlag,binfo.bookName);
		String sLocalPath = ContentLoader.saveContent(bookPath, content);
		if(sLocalPath==null){
			Toast.makeText(this,
					"",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String bookName=binfo.bookName.replaceAll("", "_");
		int booktype=binfo.status.contains("")?5:4;
		Config.SaveOnlineContents(bookName,binfo.contents,binfo.chapterCount,bookId,booktype,binfo.bookStore);
		// Uses the same fixed group rule as addToBookshelf. It must run before recordParams copies
		// groupId.
		if(groupId==Integer.MAX_VALUE && binfo.bookStore==1 && Config.AddBookshelfForCmcc()==0)
			groupId=-2147483647;
		ReadRecordParams recordParams=new ReadRecordParams();
		recordParams.completed=false;
		recordParams.hidden=false;
		recordParams.groupId=groupId;
		recordParams.bookType=booktype;
		recordParams.filePath=sLocalPath;
		recordParams.progress=0.0;
		recordParams.bookStore=binfo.bookStore;
		recordParams.fileSize="";
		saveCoverToFile(binfo);
		binfo.intro=introView.getText();
		binfo.bookId=bookId;
		binfo.updateTime=updateTime;
		long[] nResult = Config.AddReadRecord(-1,recordParams,binfo);
		if(nResult[0]==-10)
		{
			MyApplication.getInstance().refreshBookshelf();
			Toast.makeText(getApplicationContext(),"",Toast.LENGTH_SHORT).show();
			// Only a new record sets needRefresh. When the record already existed, the
			// updateReadButtons call below re-queries only if needRefresh was already true.
			needRefresh = true;
		}
		else if(nResult[0]>=0)
		{
			Toast.makeText(getApplicationContext(), "~该书籍已在书架中~",Toast.LENGTH_SHORT).show();
		}
		BookshelfSyncHelper.onBookAddedToShelf(binfo.bookId,binfo.bookStore,binfo.bookName,binfo.author);
		updateReadButtons(binfo);
	}
	
	/**
	 * Every branch dismisses the waiting dialog first, and the method returns true for every
	 * operation id, handled or not. Branches for chapter content and content lists cast data to a
	 * List whose first element is the payload.
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public boolean OnNewDataArrived(int opid, int errcode, Object data, Object... other) {
		dismissWaitingDialog();
		// Operation 558 carries store styles. The first item of the first style is shown after a
		// one-second delay posted on topBg. A null payload resets BookShelfManager.returnCount
		// instead.
		if(opid==558){
			if(data!=null){
				final List<MBookStoreStyle> styles=(List<MBookStoreStyle>) data;
				if(styles!=null&&styles.size()>0&&styles.get(0).items!=null&&styles.get(0).items.size()>0){
					topBg.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							ScreenUtils.showAdItem(Ydx_BsBookDetail_v2.this, styles.get(0).items.get(0));
						}
					}, 1000);
				}
			}
			else{
				BookShelfManager.returnCount=0;
			}
		}
		else if(opid==100001)
		{
			// The detail result. On error bookInfo becomes null, and refreshView then shows the
			// empty view's error state instead of the content.
			if(errcode!=0){
				bookInfo=null;}
			else{
				bookInfo=(MOnlineBookDetailInfo)data;
			}
			refreshView();
			int channel=AdChannelHolder.getChannel();
			// Native ads are requested for every channel except 12 and 13, asking for 9 items for
			// this book and store.
			if(channel!=12&&channel!=13)
			{
				String fmt="/api/ad/ad/getNativeAd?ad_channal_code=%s&num=%d&book_id=%d&book_store=%d";
				String strUri=String.format(fmt,"",9,bookId,bookStore);
				OnlineBookStore.getInstance().requestNativeAd(strUri,this);
			}
		}
		else if(opid==6||opid==100003)
		{
			// This error code gets its own toast. Every other nonzero code gets a generic one.
			if(errcode==-2147483647)
				Toast.makeText(this, "此书已经下架", Toast.LENGTH_SHORT).show();
			else if(errcode!=0)
				Toast.makeText(this,
						"",
						Toast.LENGTH_SHORT).show();
			else{
				StringBuilder sb=(StringBuilder)((List)data).get(0);
				// Element 2 of the extra arguments carries the content type. Type 1 means the
				// payload locates a chapter list rather than chapter text.
				int iType = (Integer) other[2];
				if(iType == 1)
				    requestChapterList(sb.toString());
				else
				{
					// A flag of -1 comes from onAddToShelfClick or from a content-list response
					// after an add click. It is reset to 0 first so that the cache path built in
					// addToShelfAndRead uses chapter 0 and the flag does not leak into the next
					// request.
					if(chapterFlag==-1){
						chapterFlag=0;
						addToShelfAndRead(sb);
					}
					else
					    saveAndOpenOnline(sb);
				}
			}
			
		}
		else if(opid==100109)
		{
			if(errcode!=0)
				Toast.makeText(this,
						"",
						Toast.LENGTH_SHORT).show();
			else{
				// Handles epub preview text fetched by URL, with the same choice between adding
				// and opening as above but no type check.
				StringBuilder sb=(StringBuilder)((List)data).get(0);
				if(chapterFlag==-1){
					chapterFlag=0;
					addToShelfAndRead(sb);
				}
				else
				    saveAndOpenOnline(sb);
			}
		}
		else if(opid==100017)
		{
			// Unlike the other content branches, this one reads data without checking errcode.
			StringBuilder sb = (StringBuilder)((List)data).get(0);
			onContentReady(sb);
		}
		else if(opid==7||opid==100002)
		{
			if(errcode!=0){
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				return true;
			}
			else{
				// The content list asked for by requestContentList. Its chapters replace
				// bookInfo.contents, and the count is replaced only when the server reports a
				// positive one. It then fetches the first chapter just as the original click would
				// have done directly.
				final MOnlineBookDetailInfo p=(MOnlineBookDetailInfo)data;
				if(p.contents==null||p.contents.size()<=0)
				{
					Toast.makeText(this,
							"",
							Toast.LENGTH_SHORT).show();
					return true;
				}
				bookInfo.contents = p.contents;
				if(p.chapterCount>0)
					bookInfo.chapterCount=p.chapterCount;
				MBookContent bcnt=bookInfo.contents.get(0);
				if("epub".equalsIgnoreCase(bookInfo.fileType)){
					if(StringUtils.isEmpty(bcnt.previewUrl))
					{
						Toast.makeText(this,
								"本书不支持预览,请先加入书架",
								Toast.LENGTH_SHORT).show();
						return true;
					}
					// An epub without a preview URL stops here with a toast, matching the same
					// check in onReadOnlineClick.
					requestChapterListAt(bcnt.contentUrl,0);
		    	}
				else{
					int iType=-1;
					// previewFlag true (set by the read click) gives flag 0 and so a trial open.
					// false (set by the add click) gives -1 and so addToShelfAndRead.
					if(previewFlag)
						iType=0;
					requestChapters(bookInfo.bookStore,bcnt.chapterId,bcnt.chapterName,iType);
				}
			}
		}
		else if(opid==100014)
		{
			// On success the order info is stored, and onOrderClick runs again. Because orderInfo
			// is no longer empty, that call goes straight to addToBookshelf.
			if(errcode==0){
				((MYdxBookDetailInfo)bookInfo).orderInfo=(String)data;
				onOrderClick();
			}
			else if(errcode==Integer.MAX_VALUE)
				showOrderConfirmDialog();
			else if(errcode==2147483646)
				showLoginDialog();
			else if(errcode == Integer.MIN_VALUE)
			{
				// Starts a login with request code 100. onActivityResult then repeats the pending
				// order request when the login returns RESULT_OK.
				FileSynHelper.getInstance().login(this,"all",100);
			}
			
		}
		else if(opid==100110)
		{
			if(errcode==0)
			{
				// The share URL goes to showShareDialog, which reads the shareType field chosen
				// when the share grid was tapped.
				String shareUrl = (String)data;
				if(StringUtils.isNotEmpty(shareUrl)){
					showShareDialog(shareUrl);
				}
				else
					Toast.makeText(this,"",Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this,"",Toast.LENGTH_SHORT).show();
			}
		} 
		else if(opid==88)
		{
			// The comment map is replaced only on success. refreshComment still runs, so a failure
			// on a fresh load shows the "no comments" state.
			if(errcode==0)
				commentInfo=(Map<String, Object>)data;
			refreshComment();
		}
		else if(opid==100121)
		{
			// Banner items arrive separately from the detail, so the whole page is rendered again
			// to merge them into the recommendation list.
			if(errcode==0)
				bookStyles=(List<BannerItem>)data;
			refreshView();
		}
		return true;
	}

	@Override
	public void onScrollChanged(int offsetX, int offsetY, int oldOffsetX, int oldOffsetY) {
		// scrolling back towards the top shows the header background again
		if(oldOffsetY>offsetY&&(oldOffsetY-offsetY)>0){
			// The header comes back only once an upward scroll ends within 40 pixels of the top.
			// Any downward movement hides it.
			if(offsetY<40)
				topBg.setVisibility(View.VISIBLE);
		}
		else if(oldOffsetY<offsetY&&(offsetY-oldOffsetY)>0){
			topBg.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks the view as loaded by tagging it with 2 unless tag_six holds false. saveCoverToFile
	 * only saves the cover when this plain tag is set; onCreate sets 1 for a cover already in the
	 * image cache.
	 */
	@Override
	public void onImageLoaded(ImageView img, boolean result, String imgUrl) {
		Object o=img.getTag(R.id.tag_six);
		boolean hasFade=o!=null?(Boolean)o:true;
		if(result&&hasFade){
			img.setTag(Integer.valueOf(2));
		}
	}
	/**
	 * Called when the comment count arrives after, or without, a detail render. A portrait is
	 * loaded only when it is an http or https URL, by putting the URL under tag_first for
	 * ImageLoader. A missing map or a count of zero shows the comment icon on a skin-coloured
	 * backdrop with a "no comments yet" line.
	 */
	private void refreshComment(){
		if(commentInfo!=null&&((Integer)commentInfo.get("count"))>0){
			int count=(Integer)commentInfo.get("count");
			String reply=(String)commentInfo.get("reply");
			String portrait=(String)commentInfo.get("portrait");
			if(StringUtils.isNotEmpty(portrait)&&(portrait.startsWith("http://")||portrait.startsWith("https://"))){
				portraitView.setTag(R.id.tag_first, portrait);
				ImageLoader.getInstance().loadImage(portraitView, false);
			}
			else{
				portraitView.setImageDrawable(SkinManager.getDrawable(R.drawable.portrait_small_bg));
			}
			replyView.setText(reply);
			countView.setText(String.format("", count));
		}
		else{
			portraitView.setImageDrawable(SkinManager.getDrawable(R.drawable.icon_bookdetail_commet));
			portraitView.setBackColor(SkinManager.getInstance().colors[4].iValue);
			replyView.setText("这本书暂时还没有评论");
			countView.setText("");
		}
	}
	/**
	 * With no detail this shows the error state of the empty view and returns. Otherwise it hides
	 * the empty view and fills every section. The comment section repeats the logic in
	 * refreshComment for whatever comment data has arrived so far.
	 */
	synchronized private void refreshView(){
		if(bookInfo==null){
			emptyView.showState(2);
		}
		else{		
		    scrollView.setVisibility(View.VISIBLE);
	        ((View)emptyView.getParent()).setVisibility(View.GONE);
	        if(commentInfo!=null&&((Integer)commentInfo.get("count"))>0){
				int count=(Integer)commentInfo.get("count");
				String reply=(String)commentInfo.get("reply");
				String portrait=(String)commentInfo.get("portrait");
				if(StringUtils.isNotEmpty(portrait)&&(portrait.startsWith("http://")||portrait.startsWith("https://"))){
					portraitView.setTag(R.id.tag_first, portrait);
					ImageLoader.getInstance().loadImage(portraitView, false);
				}
				else{
					portraitView.setImageDrawable(SkinManager.getDrawable(R.drawable.portrait_small_bg));
				}
				replyView.setText(reply);
				countView.setText(String.format("", count));
			}
			else{
				portraitView.setImageDrawable(SkinManager.getDrawable(R.drawable.icon_bookdetail_commet));
				portraitView.setBackColor(SkinManager.getInstance().colors[4].iValue);
				replyView.setText("这本书暂时还没有评论");
				countView.setText("");
			}
			chapterIconView.setImageDrawable(SkinManager.getDrawable(R.drawable.icon_bookdetail_contents));
			chapterIconView.setBackColor(SkinManager.getInstance().colors[4].iValue);
			int chapterCount=bookInfo.chapterCount;
			chapterView.setText(""+chapterCount+"");
			// Forces the updateReadButtons call below to query the shelf record again for the
			// newly rendered book.
			needRefresh=true;
			// Set by onBookChanged when the new book comes from a different store. The read button
			// and its divider are shown or hidden once for the new store, and then the flag is
			// cleared.
			if(bookStoreChanged){
				if(bookStore==2){
				    ((View)readOnlineBtn.getParent()).setVisibility(View.GONE);
				    findViewById(R.id.vline2).setVisibility(View.GONE);
				    addToShelfBtn.setText("");
			    }
			    else{
				    ((View)readOnlineBtn.getParent()).setVisibility(View.VISIBLE);
				    findViewById(R.id.vline2).setVisibility(View.VISIBLE);
				    addToShelfBtn.setText("");
			    }
				bookStoreChanged=false;
			}
			this.nameView.setText(bookInfo.bookName);
			authorView.setText(String.format("", bookInfo.author));
			introView.setText(bookInfo.intro);
			if(bookStore == 2)
			{
				wordCountView.setText(String.format("", BookTypeUtils.formatSize(bookInfo.fileSize)));
				wordCountTipsView.setText("");
			}
			else
			{    
				wordCountView.setText(String.format("", bookInfo.wordCount));
				wordCountTipsView.setText("");
			}
			if (StringUtils.isNotEmpty(bookInfo.status))
			{
				if (bookInfo.status.contains("")) {
					titleView.setText("");
				} 
				else if(!bookInfo.status.contains("")&&!bookInfo.status.contains(""))
				{
					titleView.setText("");
				}
				else{
					titleView.setText("");
				}
			} else
			{
				titleView.setText("");
			}
			onlinePersonsView.setText(bookInfo.readingCount+"");
			fractionView.setText(bookInfo.score+"");
			ratingBar.setRating(bookInfo.score);
			if(bookInfo.bookStore==1){
				sourceView.setText("");
			}
			else{
				sourceView.setText(""+bookInfo.source);
			}
			// Posted so that fillKeyTags runs after layout, when keyTagLayout has a real width to
			// fit the tags into.
			keyTagLayout.post(new Runnable() {
				
				@Override
				public void run() {
					fillKeyTags();
				}
			});
			updateReadButtons(bookInfo);
			// Builds the list rows. The last recommendation style gets divider type -1. Style 12
			// is treated as ad slot 49, and each slot 49 is preceded by one banner item removed
			// from bookStyles. Leftover banners are appended at the end. For example, styles
			// [A(49), B, C(49)] with banners [x, y, z] give [ad x, A, B, ad y, C, ad z]. Banners
			// are merged only when there is at least one recommendation style.
			ArrayList<MBookStoreStyle> bStyles=new ArrayList<MBookStoreStyle>();
			if(bookInfo.recommendStyles!=null&&bookInfo.recommendStyles.size()>0){
				int len=bookInfo.recommendStyles.size();
				bookInfo.recommendStyles.get(len-1).dividerType=-1;
				for(int i=0;i<len;i++){
					if(bookInfo.recommendStyles.get(i).styleType==12)
						bookInfo.recommendStyles.get(i).styleType=49;
					// an ad slot takes the next banner item, styled by its content
					if(bookInfo.recommendStyles.get(i).styleType==49&&bookStyles!=null&&bookStyles.size()>0){
						MBookStoreStyle ngad =  new MBookStoreStyle();
						// A banner with a large image becomes style 47, one with click type 1
						// becomes 48, and any other becomes 51. The leftover loop below uses the
						// same order.
						if (bookStyles.get(0).largeImage != null)
							ngad.styleType =47;
						else if(bookStyles.get(0).clickType == 1)
							ngad.styleType =48;
						else
							ngad.styleType =51;
						ngad.bannerItem = bookStyles.remove(0);
						bStyles.add(ngad);
					}
					bStyles.add(bookInfo.recommendStyles.get(i));
				}
				if(bookStyles!=null&&bookStyles.size()>0){
					int aLen=bookStyles.size();
					for(int j=0;j<aLen;j++){
						MBookStoreStyle ngad =  new MBookStoreStyle();
						if (bookStyles.get(j).largeImage != null)
						ngad.styleType =47;
						else if(bookStyles.get(j).clickType == 1)
						ngad.styleType =48;
						else
						ngad.styleType =51;
						// The leftover banners are read, not removed, so they stay in bookStyles
						// for the next render.
						ngad.bannerItem = bookStyles.get(j);
						bStyles.add(ngad);
					}
				}
			}
			StoreStyleListAdapter storeAdapter=new StoreStyleListAdapter(this,bStyles);
			WrapperListAdapter adapter=new WrapperListAdapter(storeAdapter);
			listView.setAdapter(adapter);
			// tag_first carries the cover URL for ImageLoader, and tag_third registers this
			// activity so that onImageLoaded marks the thumbnail as loaded.
			bookThumb.setTag(R.id.tag_first, bookInfo.coverUrl);
			bookThumb.setTag(R.id.tag_third, this);
			ImageLoader.getInstance().loadImage(bookThumb, false);
			// Delayed so the scroll happens after the new list adapter has laid out. Otherwise the
			// new content could leave the page scrolled down.
			scrollView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					scrollView.smoothScrollTo(0, 0);
				}
			},100);
			// When the intent supplied no group, a group is derived from the book's month package
			// ids. This reads extraInfo without a null check.
			if(groupId==Integer.MAX_VALUE&&bookInfo.extraInfo.monthPackageIds!=null)
				groupId=Config.getBookShelfIdByMonthPkgIds(bookInfo.extraInfo.monthPackageIds);
			topBg.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Lays out as many tag labels as fit on one line. Each tag costs its text width plus the right
	 * margin plus padding on both sides, and the first tag that does not fit ends the loop. For
	 * example, with a width of 300, and 6 dp and 3 dp at density 2 (12 and 6 pixels), each tag
	 * adds its text width plus 24. Texts of widths 80, 90 and 100 give running totals of 104, 218
	 * and 342, so the third tag is dropped.
	 */
	private void fillKeyTags()
	{
		keyTagLayout.removeAllViews();
		if(StringUtils.isNotEmpty(bookInfo.keyTags))
		{
			keyTagLayout.setVisibility(View.VISIBLE);
			int xTagBegin = keyTagLayout.getWidth();			
			int nGap = ScreenUtils.dp2px(6.0f);
			int xW = ScreenUtils.dp2px(3.0f);
			int oW = 0;
			int nTagBegin = xTagBegin;
			String[] xSubs = bookInfo.keyTags.split("");
			int count = xSubs.length;
			String xInfor;
			TextPaint pt;
			for(int i=0; i<count;i++)
			{
				AutoNightTextView nightTx = new AutoNightTextView(Ydx_BsBookDetail_v2.this);
				nightTx.setTextSize(12);
				pt = nightTx.getPaint();
				xInfor = xSubs[i];
				int twidth = (int) pt.measureText(xInfor);
				oW+=twidth;
				oW += (nGap+xW*2);
				// The comparison is strict, so a tag that would end exactly at the layout's width
				// is also dropped.
				if (oW < nTagBegin) 
				{
					nightTx.setBackgroundDrawable(SkinManager.getStyledDrawable(SkinManager.getInstance().getKeyTagBackground()));
					nightTx.setPadding(xW, 0, xW, 0);
					nightTx.setColors(SkinManager.getInstance().colors[3],SkinManager.getInstance().nightColors[3]);
					nightTx.setGravity(Gravity.CENTER);
					nightTx.setSingleLine();
					nightTx.setText(xInfor);
					LinearLayout.LayoutParams llt = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					llt.rightMargin = nGap;
					keyTagLayout.addView(nightTx, llt);
				} 
				else 
				{
					break;
				}
			}
		}
		else
		{
			keyTagLayout.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Opens the shelf copy of the book, passing uniqueid so the reader binds to the existing
	 * record. If buildBookFilePath returns null because the book name is empty, nothing happens.
	 */
	private void openLocalBook(){
		String localPath=buildBookFilePath(bookInfo.bookId,bookInfo.bookStore,bookInfo.fileType,bookInfo.bookName);
		if(StringUtils.isNotEmpty(localPath))
		{
			bookInfo.bookId=bookId;
			bookInfo.updateTime=updateTime;
			Bundle bundle = new Bundle();
			bundle.putLong("uniqueid", uniqueId);
			bundle.putBoolean("",uniqueIdFlag);
			bundle.putString("filename", localPath);
			bundle.putString("",String.valueOf(bookInfo.bookId));
			bundle.putInt("onlinetype",bookInfo.bookStore);
			bundle.putParcelable("bookinfo",  bookInfo);
			bundle.putBoolean("not_needs_delayed", true);
			openReader(bundle);
		}
	}
	/**
	 * Only stores 3 and 1 have a content-list source. Both replies arrive as the content-list
	 * operation handled in OnNewDataArrived.
	 */
	private void requestContentList()
	{
		if(this.bookStore==3)
			OnlineBookStore.getInstance().requestContentList(bookId,1,false,true,Ydx_BsBookDetail_v2.this);
		else if(this.bookStore==1)
			BookStoreManager.getInstance().requestContentList((int)bookId,1,false,true, Ydx_BsBookDetail_v2.this);
	}
	/**
	 * Existing order info means the book can be added directly. Otherwise an order parameter
	 * starts an order request whose reply is operation 100014. With neither, the click does
	 * nothing.
	 */
	private void onOrderClick()
	{
		MYdxBookDetailInfo binfo=(MYdxBookDetailInfo)bookInfo;
		if(StringUtils.isNotEmpty(binfo.orderInfo)){
			addToBookshelf(binfo);}
		else if(StringUtils.isNotEmpty(binfo.orderParam))
		{
			OnlineBookStore.getInstance().requestOrderInfo(binfo.orderParam,Ydx_BsBookDetail_v2.this);
			this.showWaitingDialog("正在获取订购信息...");
		}
	}
	/**
	 * Both requests run in parallel and may finish in either order. That is why refreshView and
	 * refreshComment each render whatever comment data is present.
	 */
	private void loadBookDetail()
	{
		commentInfo = null;
	    bookStyles = null;
		OnlineBookStore.getInstance().requestBookDetail(bookId,bookStore,this);
		BookShareAPI.getInstance().GetBookCommentCount(bookId, bookStore, this);
	}
	/**
	 * On the shelf, the local file is opened unless this screen's own download is still running.
	 * Off the shelf, the first chapter is fetched for a trial read, or the content list is fetched
	 * first when no chapters are known yet.
	 */
	private void onReadOnlineClick(){
		if(bookInfo!=null)
	    {
		    if(uniqueId >0) //书籍在书架上
		    {
		    	if(addState!=0 && BookOpenHelper.isInProgress(brequest))
	    			Toast.makeText(this, "~书籍正在下载~", Toast.LENGTH_SHORT).show();
	    		else
		            openLocalBook();
		    }
		    else  //书籍不在书架上，是试读或者在线阅读
		    {
			    MOnlineBookDetailInfo detailInfo = bookInfo;
				if(detailInfo.contents!=null&&detailInfo.contents.size()>0)
			    {
					MBookContent bookContent = detailInfo.contents.get(0);
					if("epub".equalsIgnoreCase(detailInfo.fileType)){
						if(StringUtils.isEmpty(bookContent.previewUrl))
						{
							Toast.makeText(this,
									"本书不支持预览,请先加入书架",
									Toast.LENGTH_SHORT).show();
							return;
						}
						requestChapterListAt(bookContent.contentUrl,0);
			    	}
					else{
                        this.requestChapters(detailInfo.bookStore,bookContent.chapterId,bookContent.chapterName,0);
					}
			    }
				else
				{
					this.requestContentList();
				    // Set after the request is sent. The content-list branch of OnNewDataArrived
				    // reads it to choose flag 0, which gives a trial open.
				    previewFlag=true;
			    }
		     }
		}
	}
	/**
	 * Non-epub books from stores other than 2 are added through a first-chapter download with flag
	 * -1. Epub books and store 2 books go through the order path instead.
	 */
	private void onAddToShelfClick(){
		if(bookInfo!=null)
		{
			MOnlineBookDetailInfo detailInfo = this.bookInfo;
			if(!"epub".equalsIgnoreCase(detailInfo.fileType) && bookStore != 2)
			{
			    if(detailInfo.contents!=null&&detailInfo.contents.size()>0)
			    {
				    MBookContent bookContent = detailInfo.contents.get(0);
				    this.requestChapters(detailInfo.bookStore,bookContent.chapterId,bookContent.chapterName,-1);
			    }
			    else
			    {
				    this.requestContentList();
				    // false makes the later content-list response request the chapter with flag
				    // -1, which leads to addToShelfAndRead.
				    previewFlag=false;
			    }
			}
			else{
				onOrderClick();
			}
		}
	}
	
	@Override
	public void onAnimationEnd(Animation arg0) {
		// Hides the overlay so the real thumbnail shows again once the fly animation finishes.
		coverAnimView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		
	}

	/**
	 * Cancelling the waiting dialog also cancels the pending request on the manager for the
	 * current store. Every store other than 3 uses BookStoreManager.
	 */
	@Override
	public void onCancel(DialogInterface arg0) {
		dismissWaitingDialog();
		if(bookStore==3)
		    OnlineBookStore.getInstance().cancelRequest();
		else
			BookStoreManager.getInstance().cancelRequest();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmcc_bookdetail);
		// The launch intent must carry extras with a "bookinfo" parcel. Without them the unboxing
		// and dereferences below fail.
		Bundle bundle=this.getIntent().getExtras();
		int from=bundle.getInt("default_intent_key");
		groupId=bundle.getInt("groupid",Integer.MAX_VALUE);
		BookMeta.MBookSimpleInfo bookInfo = bundle.getParcelable("bookinfo");
		bookStore=bookInfo.bookStore;
		titleView=(AlignedTextView)findViewById(R.id.title_tv);
		titleView.setStyleColorEnable(false);
		titleView.setTextAlign(2);
		titleView.setOnClickListener(this);
		keyTagLayout=(LinearLayout)findViewById(R.id.keytag_ll);
		nameView=(AlignedTextView)findViewById(R.id.bookname_tv);
		nameView.setStyleColorEnable(false);
		authorView=(AutoNightTextView)findViewById(R.id.bookauthor_tv);
		wordCountView=(AutoNightTextView)findViewById(R.id.wordcount_tv);
		wordCountTipsView=(AutoNightTextView)findViewById(R.id.wordcount_tips_tv);
		wordCountTipsView.setText("");
		onlinePersonsView=(AutoNightTextView)findViewById(R.id.online_persons_tv);
		onlinePersonsTipsView=(AutoNightTextView)findViewById(R.id.online_persons_tips_tv);
		onlinePersonsTipsView.setText("");
		fractionView=(AutoNightTextView)findViewById(R.id.fraction_tv);
		ratingBar=(SkinRatingBar)findViewById(R.id.rating_rb);
		bookInfoLayout=(RelativeLayout)findViewById(R.id.bookinfo_rl);
		topBg=findViewById(R.id.top_bg);
		introView=(AlignedTextView)findViewById(R.id.intro_tv);
		introView.setClickable(true);
		introView.setLineFoldable(false);
		introView.setMaxLines(3);
		introView.setPrgExtSpacing(0);
		introView.setLineSpacing(ScreenUtils.dp2px(4.0f));
		sourceView=(AutoNightTextView)findViewById(R.id.source_tv);
		portraitView=(CircleImageView)findViewById(R.id.portrait_iv);
		replyView=(TextView)findViewById(R.id.reply_tv);
		countView=(TextView)findViewById(R.id.count_tv);
		chapterIconView=(CircleImageView)findViewById(R.id.chapter_iv);
		chapterView=(TextView)findViewById(R.id.chapter_tv);
		((View)chapterView.getParent()).setOnClickListener(this);
		((View)countView.getParent()).setOnClickListener(this);
		bookThumb=(ImageView)findViewById(R.id.bookthumb_iv);
		// Unless the launcher passed Integer.MAX_VALUE, the cover is shown at once from the image
		// cache. A state of 1 tags the view so that saveCoverToFile treats the cover as loaded.
		if(from!=Integer.MAX_VALUE){
			int[] state={0};
			bookThumb.setImageBitmap(ImageLoader.getInstance().getCachedBitmap(bookInfo.coverUrl, bookInfo.coverVersion, state));
			if(state[0]==1)
				bookThumb.setTag(Integer.valueOf(1));
		}
		coverAnimView=(ImageView)findViewById(R.id.bookthumb_anim_iv);
		listView=(InnerNotScrollListView)findViewById(R.id.listview);
		// Passes list row taps to the row view's own click handler, so each row decides what its
		// tap does.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				view.performClick();
			}
		});
	    readOnlineBtn=(Button)findViewById(R.id.readonline_btn);
		((View)readOnlineBtn.getParent()).setOnClickListener(this);
		readOnlineBtn.setText("");
		if(bookStore==2)
		{
			((View)readOnlineBtn.getParent()).setVisibility(View.GONE);
		    findViewById(R.id.vline2).setVisibility(View.GONE);
		}
		addToShelfBtn=(Button)findViewById(R.id.addtobookshelf_btn);
		((View)addToShelfBtn.getParent()).setOnClickListener(this);
		if(bookStore==2)
			addToShelfBtn.setText("");
		else
		    addToShelfBtn.setText("");
		rightAddView = (ImageView)findViewById(R.id.right_add);
		rightAddView2 = (ImageView)findViewById(R.id.right_add2);
		addToListBtn=(Button)findViewById(R.id.addtobooklist_btn);
		((View)addToListBtn.getParent()).setOnClickListener(this);	
		addToListBtn.setText("");
		scrollView=(OverScrollView)findViewById(R.id.content_wrap);
		// The content stays hidden and the empty view shows state 1 until refreshView receives a
		// detail result.
		scrollView.setVisibility(View.GONE);
		scrollView.setOnScrollListener(this);
		emptyView=(NetRequestEmptyView)findViewById(R.id.netrequest_emptyview);
		emptyView.setOnRetryListener(this);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.showState(1);
		// The overlay flies for one second, and onAnimationEnd hides it again.
		animation=new ThumbFlyAnimation(coverAnimView);
		animation.setDuration(1000);
	    animation.setAnimationListener(this);
	    initToolbar();
	    toolbarButton.setVisibility(View.VISIBLE);
	    // bookId and updateTime must be set before loadBookDetail, which sends bookId in both
	    // requests.
	    bookId=bookInfo.bookId;
	    updateTime=bookInfo.updateTime;
	    loadBookDetail();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		// Back goes through goBack so this screen always finishes with RESULT_OK.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			goBack();
			b=true;
		}
		else{
			b=super.onKeyDown(keyCode, event);
		}
		return b;
	}
	/**
	 * A reused instance receives a new book here. The header is hidden, and the group is taken
	 * from the new intent even when the book is the same one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(topBg!=null)
		    topBg.setVisibility(View.GONE);
		Bundle bundle=intent.getExtras();
		groupId=bundle.getInt("groupid",Integer.MAX_VALUE);
		BookMeta.MBookSimpleInfo bookInfo = bundle.getParcelable("bookinfo");
		if(bookInfo!=null){
			onBookChanged(bookInfo);
		}
	}
	@Override
	protected void onResume() {
		// Re-checks the shelf state on return. The needRefresh gate makes this a no-op unless
		// something marked it stale.
		super.onResume();
		if(bookInfo!=null){
			updateReadButtons(bookInfo);
		}
		// More than five counted returns trigger a status refresh. Otherwise the counter is reset
		// to 0.
		if(BookShelfManager.returnCount > 5)
			BookStoreManager.getInstance().refreshStatus(Ydx_BsBookDetail_v2.this);
		else
			BookShelfManager.returnCount = 0;
	}
	/**
	 * Ignores a book with the same id. For a different book it clears the detail, works out
	 * whether the store changed and then reloads. bookStoreChanged has to be computed before
	 * bookStore is overwritten, or it would always be false.
	 */
	private void onBookChanged(MBookSimpleInfo bookInfo){
		int bid=(int)bookInfo.bookId;
		if(bookId!=bid){
			this.bookInfo=null;
			bookStoreChanged=bookStore!=bookInfo.bookStore;
			needRefresh=true;
			bookStore=bookInfo.bookStore;
			updateTime=bookInfo.updateTime;
			bookId=bid;
			scrollView.setVisibility(View.GONE);
	        ((View)emptyView.getParent()).setVisibility(View.VISIBLE);
	        emptyView.showState(1);
			loadBookDetail();
		}
	}
	@Override
	public boolean onViewClick(View v)
	{
		// The base class gets the first chance at the click. This method returns true whether or
		// not a branch handled it.
		if(!super.onViewClick(v))
		{
			if(v==toolbarButton){
				MyApplication.backToShelf=true;
	            ActivityNavigator.getInstance().backTo(MainSlidingActivity.class);
			}
			else if(v==chapterView.getParent())
			{
				if(bookInfo!=null){
				    Bundle bundle=new Bundle();
				    bundle.putParcelable("default_intent_key", bookInfo);
				    bundle.putInt("groupid", groupId);
					ActivityNavigator.getInstance().start(Detail_BookContents.class, bundle);
				    // Marks the shelf state as stale because the user may add the book from the
				    // contents screen.
				    needRefresh=true;
			    }
			}
			else if(v==readOnlineBtn.getParent()){
				this.onReadOnlineClick();
			}
			else if(v==addToShelfBtn.getParent()){
				this.onAddToShelfClick();
			}
			else if(v==emptyView)
			{
				// Retry from the empty view sends both requests again and shows the loading state.
				loadBookDetail();
				emptyView.showState(1);
			}
			else if(v==countView.getParent())
			{
				if(bookInfo!=null){
					Intent intent = new Intent(this,Activity_BookRelatedCommentTopics.class);
					intent.putExtra("BookStore", String.valueOf(bookInfo.bookStore));
					intent.putExtra("", String.valueOf(bookInfo.bookId));
				    intent.putExtra("BookName", bookInfo.bookName);
				    intent.putExtra("Author", bookInfo.author);
				    intent.putExtra("Status", String.format("", bookInfo.wordCount,bookInfo.status));
					intent.putExtra("Intro", bookInfo.intro);
					intent.putExtra("Thumb", bookInfo.coverUrl);
					ActivityNavigator.getInstance().start(intent);
				}
			}
			else if(v==addToListBtn.getParent())
			{
				if(bookInfo!=null){
					final PopupDialog dialog = new PopupDialog(this,R.layout.custom_share_activity);
					dialog.setAnimations(R.anim.translate_in_from_bottom, R.anim.translate_out_to_bottom);
					// The sheet is positioned from the bottom, using the height of the content
					// view as its offset.
					dialog.setPosition(Gravity.BOTTOM, 0,getWindow().getDecorView().findViewById(android.R.id.content).getHeight(),true);
					dialog.show();
					dialog.setDimColor(0x66000000);
					dialog.setBackground(ViewDrawables.getDrawable(R.drawable.bottomdlg_bg));
					ArrayList<Map<String, Object>> data=new ArrayList<Map<String,Object>>();
					Map<String, Object> item=new HashMap<String, Object>();
					item.put("name", "");
					item.put("image", R.drawable.share_icon_1);
					data.add(item);
					item=new HashMap<String, Object>();
					item.put("name", "");
					item.put("image", R.drawable.share_icon_3);
					data.add(item);
					item=new HashMap<String, Object>();
					item.put("name", "");
					item.put("image", R.drawable.share_icon_2);
					data.add(item);
					item=new HashMap<String, Object>();
					item.put("name", "QQ");
					item.put("image", R.drawable.share_icon_4);
					data.add(item);
					GridViewContainer container=(GridViewContainer)dialog.getContentView();
					container.setColumns(4);
					container.setItems(data);
					container.setShareInfo(shareUrl, shareText, shareTitle);
					container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							dialog.dismiss();
							switch(position){
							case 0:
								shareType=0;
								break;
							case 1:
								shareType=2;
								break;
							case 2:
								shareType=1;
								break;
							case 3:
								shareType=3;
								break;
							case 4:
								shareType=4;
								break;
							}
							if(shareType == 6)
							{
								PurchaseHelper purchaseHelper = PurchaseHelper.getInstance();
								purchaseHelper.start(Ydx_BsBookDetail_v2.this);
							}
							else
							{
							OnlineBookStore.getInstance().requestShareUrl(bookInfo.bookId,bookInfo.bookStore,0,Ydx_BsBookDetail_v2.getChapterTypeName(shareType),Ydx_BsBookDetail_v2.this);
							showWaitingDialog("");}
						}
					});
					if(scrollView!=null)
				        scrollView.smoothScrollTo(0, 0);
				}
			}
			else if(v.getId()==R.id.title_tv){
				if(scrollView!=null)
			        scrollView.smoothScrollTo(0, 0);
			}
		}
		return true;
	}
	@Override
	public void applySkin() {
		super.applySkin();
		bookInfoLayout.setBackgroundDrawable(SkinManager.getDrawable(R.drawable.header_detail,0));
		topBg.setBackgroundDrawable(SkinManager.getDrawable(R.drawable.header_detail,0));
		toolbarButton.setImageDrawable(SkinManager.getDrawable(R.drawable.toolbar_bookshelf));
		nameView.setColors(SkinManager.getInstance().colors[0],SkinManager.getInstance().nightColors[0]);
		authorView.setColors(SkinManager.getInstance().colors[0],SkinManager.getInstance().nightColors[0]);
		wordCountView.setColors(SkinManager.getInstance().colors[2],SkinManager.getInstance().nightColors[2]);
		wordCountTipsView.setColors(SkinManager.getInstance().colors[3],SkinManager.getInstance().nightColors[3]);
		onlinePersonsView.setColors(SkinManager.getInstance().colors[2],SkinManager.getInstance().nightColors[2]);
		onlinePersonsTipsView.setColors(SkinManager.getInstance().colors[3],SkinManager.getInstance().nightColors[3]);
		fractionView.setColors(SkinManager.getInstance().colors[2],SkinManager.getInstance().nightColors[2]);
		addToShelfBtn.setTextColor(SkinManager.getInstance().colors[10].iValue);
		addToShelfBtn.setCompoundDrawablesWithIntrinsicBounds(SkinManager.getTintedDrawable(R.drawable.icon_bookdetail_shujia,SkinManager.getInstance().colors[10].iValue), null, null, null);
		readOnlineBtn.setTextColor(SkinManager.getInstance().colors[10].iValue);
		readOnlineBtn.setCompoundDrawablesWithIntrinsicBounds(SkinManager.getTintedDrawable(R.drawable.icon_bookdetail_read,SkinManager.getInstance().colors[10].iValue), null, null, null);
		addToListBtn.setTextColor(SkinManager.getInstance().colors[10].iValue);
		addToListBtn.setCompoundDrawablesWithIntrinsicBounds(SkinManager.getTintedDrawable(R.drawable.icon_bookdetail_share,SkinManager.getInstance().colors[10].iValue), null, null, null);
		findViewById(R.id.vline1).setBackgroundDrawable(SkinManager.getDrawable(R.drawable.divider_vertical,0));
		findViewById(R.id.vline2).setBackgroundDrawable(SkinManager.getDrawable(R.drawable.divider_vertical,0));
		sourceView.setColors(SkinManager.getInstance().colors[3],SkinManager.getInstance().nightColors[3]);
		findViewById(R.id.line0).setBackgroundDrawable(SkinManager.getDrawable(R.drawable.divider,0));
		findViewById(R.id.line1).setBackgroundDrawable(SkinManager.getDrawable(R.drawable.divider,0));
		findViewById(R.id.line2).setBackgroundDrawable(SkinManager.getDrawable(R.drawable.divider,0));
		introView.setColors(SkinManager.getInstance().colors[0],SkinManager.getInstance().nightColors[0]);
		TextStyler.apply(nameView);
		introView.setBigCharTextColor(SkinManager.getInstance().colors[0].iValue);
		TextStyler.apply(introView);
		countView.setTextColor(SkinManager.getInstance().colors[3].iValue);
		replyView.setTextColor(SkinManager.getInstance().colors[2].iValue);
		if(portraitView.getmBackColor()!=0)
		    portraitView.setBackColor(SkinManager.getInstance().colors[4].iValue);
		chapterView.setTextColor(SkinManager.getInstance().colors[2].iValue);
		if(chapterIconView.getmBackColor()!=0)
		    chapterIconView.setBackColor(SkinManager.getInstance().colors[4].iValue);
		int count=keyTagLayout.getChildCount();
		for(int i=0;i<count;i++)
			((AutoNightTextView)keyTagLayout.getChildAt(i)).setBackgroundDrawable(SkinManager.getStyledDrawable(SkinManager.getInstance().getKeyTagBackground()));
		listView.setSelector(SkinManager.getDrawable(R.drawable.listselector));
		if(Config.ReaderSec.iNightmode)
		{
			rightAddView.setImageDrawable(SkinManager.getTintedDrawable(R.drawable.add, SkinManager.getInstance().nightColors[3].iValue));
			rightAddView2.setImageDrawable(SkinManager.getTintedDrawable(R.drawable.add, SkinManager.getInstance().nightColors[3].iValue));
		}
		else
		{
			rightAddView.setImageDrawable(SkinManager.getTintedDrawable(R.drawable.add, SkinManager.getInstance().colors[3].iValue));
			rightAddView2.setImageDrawable(SkinManager.getTintedDrawable(R.drawable.add, SkinManager.getInstance().colors[3].iValue));
		}
	}
	@Override
	protected void goBack() {
		setResult(RESULT_OK);
		finish();
	}
	/**
	 * Request 100 follows a login started from the order flow and repeats the pending order
	 * request. 101 replays the share button click. 102 and 103 open a configured survey URL when
	 * one is set. 4000 shows the task whose id was returned, defaulting to 0.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultHelper.onActivityResult(requestCode, resultCode, data);
		if(requestCode==100){
			if(resultCode==RESULT_OK){
				OnlineBookStore.getInstance().requestOrderInfo(OnlineBookStore.pendingOrder.orderId,Ydx_BsBookDetail_v2.this);
			}
		}
		else if(requestCode==101)
		{
			if(resultCode==RESULT_OK){
				((View)addToListBtn.getParent()).performClick();
			}
		}
		else if(requestCode==102)
		{
			if(resultCode==RESULT_OK){
				String url = Config.GetString("free_continue_svip_url", "");
				if(!"".equals(url))
				{
					Intent intent =new Intent(Ydx_BsBookDetail_v2.this, SurveyWebView.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		}
		else if(requestCode==103)
		{
			if(resultCode==RESULT_OK){
				String url = Config.GetString("free_svip_url", "");
				if(!"".equals(url))
				{
					Intent intent =new Intent(Ydx_BsBookDetail_v2.this, SurveyWebView.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		}
		else if(requestCode == 4000)
		{
			if(data != null)
			{
				long id = data.getLongExtra("taskId", 0);
				HideWebView.ShowBriefTaskDetail(Ydx_BsBookDetail_v2.this, id);
			}
			
		}
	}
	/**
	 * Writes the displayed cover to the image cache as a JPEG at quality 100, at the path for
	 * coverUrl. It does so only when the thumbnail carries a plain tag, which onCreate and
	 * onImageLoaded set once a cover is shown. Write failures are only printed.
	 */
	public void saveCoverToFile(MOnlineBookDetailInfo bookDetailInfo)
	{
		Bitmap bitmap = null;
		if(bookThumb.getTag()!=null)
		{
			BitmapDrawable bd = (BitmapDrawable)bookThumb.getDrawable();
			if (bd == null)
			{
				return;
			}
			bitmap = bd.getBitmap();
		}
		
		if(bitmap!=null)
		{
			String filePath = ImageLoader.getInstance().getCachePath(bookDetailInfo.coverUrl, ImageLoader.coverCacheType);
			FileOutputStream fout=null;
			try {
				fout = new FileOutputStream(filePath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				fout.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * Fills a confirmation dialog from OnlineBookStore.pendingOrder. Confirming (which 0) repeats
	 * the order request for the pending order id, and its reply comes back as operation 100014.
	 */
	private void showOrderConfirmDialog()
	{
		PopupDialog orderConfirmDialog = PopupDialogBuilder.create(Ydx_BsBookDetail_v2.this, R.layout.cmcc_dialog_orderconfirm, true)
		        .setContent(OnlineBookStore.pendingOrder.title,OnlineBookStore.pendingOrder.message)
				.setButtonColors(ScreenUtils.getColor(R.color.popdlg_color_btn_e1), ScreenUtils.getColor(R.color.popdlg_color_btn_e1_night))
				.setDimColor(0x66000000)
				.setListener(new PopupClickListener() {
					@Override
					public void onClick(int which)
					{
						if (which == 0)
						{
							OnlineBookStore.getInstance().requestOrderInfo(OnlineBookStore.pendingOrder.orderId,Ydx_BsBookDetail_v2.this);
						}
					}
				})
				.build();
		TextView tv1 = (TextView) orderConfirmDialog.findViewById(R.id.account_tv); 
	    tv1.setTextColor(ScreenUtils.getColor(R.color.popdlg_color_fucus));
	    tv1.setText(InforSyn.getInstance().getUser().getNickName()); 
	    AlignedTextView tv2 = (AlignedTextView) orderConfirmDialog.findViewById(R.id.tip_tv); 
	    tv2.setText(OnlineBookStore.pendingOrder.tip);
	    TextView tv3 = (TextView) orderConfirmDialog.findViewById(R.id.exttip_tv);
	    tv3.setVisibility(View.GONE);
		
	}
	
	/**
	 * Uses the same dialog layout as the order confirmation. Confirming opens the VIP page for a
	 * logged-in user and starts a login otherwise. The extra tip line is shown only when
	 * pendingOrder has one.
	 */
	private void showLoginDialog()
	{
		PopupDialog orderConfirmDialog = PopupDialogBuilder.create(Ydx_BsBookDetail_v2.this, R.layout.cmcc_dialog_orderconfirm, true)
				.setContent(OnlineBookStore.pendingOrder.title,OnlineBookStore.pendingOrder.message)
				.setButtonColors(ScreenUtils.getColor(R.color.popdlg_color_btn_e1), ScreenUtils.getColor(R.color.popdlg_color_btn_e1_night))
				.setDimColor(0x66000000)
				.setListener(new PopupClickListener() {
					@Override
					public void onClick(int which)
					{
						if (which == 0)
						{
							if(InforSyn.getInstance().isLogin(Ydx_BsBookDetail_v2.this)){
								ScreenUtils.openVipPage();
							}
							else
							    FileSynHelper.getInstance().login(Ydx_BsBookDetail_v2.this, "all");
						}
					}
				})
				.build();
		TextView tv1 = (TextView) orderConfirmDialog.findViewById(R.id.account_tv); 
	    tv1.setTextColor(ScreenUtils.getColor(R.color.popdlg_color_fucus));
	    tv1.setText(InforSyn.getInstance().getUser().getNickName()); 
	    AlignedTextView tv2 = (AlignedTextView) orderConfirmDialog.findViewById(R.id.tip_tv); 
	    tv2.setText(OnlineBookStore.pendingOrder.tip);
	    TextView tv3 = (TextView) orderConfirmDialog.findViewById(R.id.exttip_tv);
	    if(StringUtils.isEmpty(OnlineBookStore.pendingOrder.extraTip))
	        tv3.setVisibility(View.GONE);
	    else
	    	tv3.setText(OnlineBookStore.pendingOrder.extraTip);
		
	}
	
	/**
	 * Appends the reader count to the title. For example, 12 readers and the name "X" give
	 * "X(12位书友正在阅读)". Types 1 and 2 share the thumbnail bitmap and types 3 and 4 share the cover
	 * URL. Type 5 publishes to the book bar with this book's shelf record id. Types 0 and 5 are
	 * never set by the share grid's positions.
	 */
	private void showShareDialog(final String strurl) {
			int atcount = bookInfo.extraInfo.readerCount;
			String partString="(%d位书友正在阅读)";
			String showText = String.format(partString, atcount);
			switch(shareType)
			{
			case 0:
				ShareManager.getInstance().share(Ydx_BsBookDetail_v2.this, shareType,bookInfo.bookName + showText,bookInfo.bookName + showText +"--"+ bookInfo.intro, strurl, bookInfo.coverUrl,null, shareListener);
				break;
			case 1:
			case 2:
				// Type 1 and 2 shares use the loaded thumbnail bitmap directly, so the thumbnail
				// must hold a BitmapDrawable.
				Bitmap bm = ((BitmapDrawable)bookThumb.getDrawable()).getBitmap();
				ShareManager.getInstance().share(Ydx_BsBookDetail_v2.this, shareType,bookInfo.bookName + showText,bookInfo.intro,strurl,null, bm,shareListener);
				break;
			case 3:
			case 4:
				ShareManager.getInstance().share(Ydx_BsBookDetail_v2.this, shareType,bookInfo.bookName + showText,bookInfo.intro,strurl,bookInfo.coverUrl, null, shareListener);
				break;
		    case 5:
		    	MBookBarPublishArgs publishArgs = new MBookBarPublishArgs();
		    	publishArgs.iBid = bookInfo.bookId;
		    	publishArgs.iBookStore = bookInfo.bookStore;
		    	publishArgs.iBookName = bookInfo.bookName;
		    	publishArgs.iAttachmentChanged = false;
		    	publishArgs.iTypeStr = "";
		    	publishArgs.iStrColor = SkinManager.getInstance().colors[20].iValue;
		    	publishArgs.iType = 2;
		    	publishArgs.iBookUniqueId = uniqueId;
				ShareManager.getInstance().publishToBookBar(Ydx_BsBookDetail_v2.this,publishArgs,false,shareListener);
		    	break;
			default:
				break;
			}
	}

}

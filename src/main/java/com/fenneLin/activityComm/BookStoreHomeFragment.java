/*
 * Builds the bookstore home screen: a title bar with avatar, shelf button and category tabs, a
 * pager of category pages, a search bar, a "continue reading" header in one of two layouts, and a
 * two-line banner that rolls through short messages. onCreateView inflates the layout once and
 * caches it, wires the listeners, seeds the categories, requests store data, then shows the
 * last-read books and applies the theme. Results arrive in OnNewDataArrived: id 431 carries
 * categories, 437 a store style that becomes the banner's first entry and triggers a banner
 * request, and 553 banner entries that fill the list and start the slide loop. Pager pages are
 * BookStoreFragment views kept in a reusable pool and indexed by position while attached. A static
 * instance field exposes the live fragment to other classes and is cleared on destroy or when the
 * activity finishes.
 */
package com.fenneLin.activityComm;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreManager;
import com.fenneLin.config.Config;
import com.fenneLin.entity.Barrage;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.image.ImageLoader;
import com.fenneLin.listener.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.util.ScreenUtils;
import com.fenneLin.util.SkinManager;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.BookStoreFragment;
import com.fenneLin.views.BookStoreStyleBaseFragment;
import com.fenneLin.views.CircleImageView;
import com.fenneLin.views.IntereptableViewPage;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.RoundRectLayout;
import com.fenneLin.views.TabPageIndicator_v2;
import com.fenneLin.views.TabPageIndicator_v2.OnTabReselectedListener;
import com.liuyue.reader.R;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookStoreHomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, DataArrivalListener,
        OnTabReselectedListener {
    public static boolean isActive = false;
    private View titleLayout;
    private ImageView toolbarRightBtn;
    private TabPageIndicator_v2 tabIndicator;
    private IntereptableViewPage viewPager;
    private CircleImageView avatarButton;
    private AlignedTextView titleText;
    /**
     * Pool of every page view created so far; a page whose parent is null is detached and can be
     * reused by getOrCreateFragment, and applyTheme walks this whole list, detached pages
     * included.
     */
    private List<BookStoreFragment> fragments = new ArrayList<BookStoreFragment>();
    /**
     * Only pages currently attached to the pager: entries are added in instantiateItem and removed
     * in destroyItem, so a lookup for a page that is off screen returns null and callers must
     * check.
     */
    private HashMap<Integer, BookStoreFragment> fragmentsByPosition = new HashMap<Integer, BookStoreFragment>();
    /**
     * Data source for the adapter and tab titles; reloadCategories clears it and puts a single
     * fixed entry back.
     */
    private List<BookMeta.Category> categories = new ArrayList<BookMeta.Category>();
    private NetRequestEmptyView emptyView = null;
    private RoundRectLayout searchLayout;
    private ImageView searchIcon;
    private View lastReadSpace;
    private AutoNightImageView searchIconV2;
    /**
     * Set in onCreateView and cleared in onDestroy, or earlier in onPause when the activity is
     * finishing.
     */
    private static BookStoreHomeFragment instance = null;
    private TextView searchText;
    private RelativeLayout lastReadLayout;
    private RelativeLayout lastReadRl2;
    private RelativeLayout lastReadRl3;
    private LinearLayout lastReadStandardLl;
    /**
     * Read once, on first view creation; 1 selects the three-cover header with the extra search
     * icon, and any other value selects the single-line standard header.
     */
    private int headStyle;
    private AutoNightImageView lastReadCover1;
    private AutoNightImageView lastReadCover2;
    private AutoNightImageView lastReadCover3;
    private TextView lastReadRecommend1;
    private TextView lastReadRecommend2;
    private TextView lastReadRecommend3;
    
    private RelativeLayout searchPanelTop;
    private ImageView lastReadAddIcon;
    private TextView lastReadTitleTips;
    private TextView lastReadTitle;
    private CircleImageView lastReadAvatar;
    
    private RelativeLayout lastReadStandard;
    private RelativeLayout lastReadCoverRl1;
    private View dividerLine;
    
    /**
     * Returns null before the first view is created and after teardown, so callers must check the
     * result.
     */
    public static BookStoreHomeFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView != null) {
            // 如果rootView已存在，则保持别动，防止出现重复布局的情况
            if (rootView.getParent() != null) {
                // A View can have only one parent, so the cached view is detached from its old
                // container before being returned; otherwise the framework's addView would throw
                // IllegalStateException.
                ViewGroup vg = (ViewGroup) rootView.getParent();
                vg.removeView(rootView);
            }
            return rootView;
        }
        // Read before any view is built because both the visibility switch below and applyTheme
        // branch on it.
        headStyle = Config.GetInt("head_style",0);
        instance = this;
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container here.
        rootView = inflater.inflate(R.layout.bookstore, null);
        titleLayout = rootView.findViewById(com.sina.weibo.R.id.title_layout);
        toolbarRightBtn = (ImageView) titleLayout
                .findViewById(R.id.toolbar_right_btn);
        toolbarRightBtn.setOnClickListener(this);
        tabIndicator = (TabPageIndicator_v2) titleLayout
                .findViewById(R.id.page_indicator);
        tabIndicator.setOnPageChangeListener(this);
        tabIndicator.setOnTabReselectedListener(this);

        viewPager = (IntereptableViewPage) rootView.findViewById(R.id.vPager);
        // With a limit of 1 the current page and one neighbour on each side stay attached; pages
        // further away go through destroyItem and return to the pool.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new BookStorePagerAdapter());
        viewPager.setScrollAble(false);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setMode(1);
        tabIndicator.setBottomTabEnable(false);

        searchLayout = (RoundRectLayout) rootView.findViewById(R.id.search_rl);
        searchLayout.setOnClickListener(BookStoreHomeFragment.this);
        lastReadSpace = rootView.findViewById(R.id.lastread_space);
        searchIconV2 = (AutoNightImageView) rootView.findViewById(R.id.search_iv_v2);
        searchIconV2.setOnClickListener(BookStoreHomeFragment.this);
        searchIcon = (ImageView) rootView.findViewById(R.id.search_iv);
        searchText = (TextView) rootView.findViewById(R.id.search_tv);
        searchText.setText("搜小说");
        emptyView = (NetRequestEmptyView) rootView.findViewById(R.id.netrequest_emptyview);
        // The retry click reaches onClick's emptyView branch, which requests categories again and
        // answers through data id 431.
        emptyView.setOnRetryListener(this);

        avatarButton = (CircleImageView) titleLayout
                .findViewById(R.id.toolbar_left_btn);
        avatarButton.setOnClickListener(this);

        // Must stay after emptyView, tabIndicator and viewPager are assigned, since
        // reloadCategories and getCurrentCategoryId use all three.
        reloadCategories(true);
        titleText = (AlignedTextView) rootView.findViewById(R.id.title_tv);
        titleText.setStyleColorEnable(false);
        titleText.setTextAlign(2);
        titleText.setOnClickListener(this);
        titleText.setText(6+getResources().getString(com.google.tts.R.string.tts_engine_security_warning));
        
        searchPanelTop = (RelativeLayout) rootView.findViewById(R.id.search_panel_top);
        
        lastReadAddIcon = (ImageView) rootView.findViewById(R.id.lastread_right_add);
        lastReadTitleTips = (TextView) rootView.findViewById(R.id.lastread_title_tips);
        lastReadTitleTips.setText("继续阅读");
        lastReadTitle = (TextView) rootView.findViewById(R.id.lastread_title);
        lastReadAvatar = (CircleImageView) rootView.findViewById(R.id.lasetread_aniv);
        
        lastReadStandard =  (RelativeLayout) rootView.findViewById(R.id.lastread_standard);
        lastReadStandardLl =  (LinearLayout) rootView.findViewById(R.id.lastread_standard_ll);
        lastReadStandardLl.setOnClickListener(this);
        lastReadLayout = (RelativeLayout) rootView.findViewById(R.id.lastread_ll);
        lastReadCoverRl1 = (RelativeLayout) rootView.findViewById(R.id.lastread_cover_rl1);
        lastReadCoverRl1.setOnClickListener(this);
        lastReadCover1 = (AutoNightImageView) rootView.findViewById(R.id.lastread_cover_iv1);
        lastReadRecommend1 = (TextView) rootView.findViewById(R.id.lastread_recommendTv1);
        lastReadRl2 = (RelativeLayout) rootView.findViewById(R.id.lastread_cover_rl2);
        lastReadRl2.setOnClickListener(this);
        lastReadCover2 = (AutoNightImageView) rootView.findViewById(R.id.lastread_cover_iv2);
        lastReadRecommend2 = (TextView) rootView.findViewById(R.id.lastread_recommendTv2);
        lastReadRl3 = (RelativeLayout) rootView.findViewById(R.id.lastread_cover_rl3);
        lastReadRl3.setOnClickListener(this);
        lastReadCover3 = (AutoNightImageView) rootView.findViewById(R.id.lastread_cover_iv3);
        lastReadRecommend3 = (TextView) rootView.findViewById(R.id.lastread_recommendTv3);
        
        dividerLine = rootView.findViewById(R.id.line);        
        // The banner's tag stays null until style data arrives, and onClick ignores taps on it
        // until then.
        rollFrame = rootView.findViewById(R.id.roll_fl);
        rollFrame.setOnClickListener(this);
        
        redRightAdd1 = (ImageView) rootView.findViewById(R.id.red_right_add_v1);
        redRightAdd2 = (ImageView) rootView.findViewById(R.id.red_right_add_v2);
        redAvatar1 = (CircleImageView) rootView.findViewById(R.id.red_aniv_v1);
        redAvatar2 = (CircleImageView) rootView.findViewById(R.id.red_aniv_v2);
        redTitle1 = (TextView) rootView.findViewById(R.id.red_title_v1);
        redTitle2 = (TextView) rootView.findViewById(R.id.red_title_v2);
        redTitleTips1 = (TextView) rootView.findViewById(R.id.red_title_tips_v1);
        redTitleTips2 = (TextView) rootView.findViewById(R.id.red_title_tips_v2);
        redLayout1 = (LinearLayout) rootView.findViewById(R.id.readred_ll_v1);
        redLayout2 = (LinearLayout) rootView.findViewById(R.id.readred_ll_v2);
        
        // Issued after the banner views are looked up, because the data callbacks write to
        // rollFrame and the barrage list that feeds those views; results come back asynchronously
        // through OnNewDataArrived.
        requestBookStoreData();
        
        // Style 1 shows the cover row, the second search icon and its spacer, and replaces the
        // title alignment set earlier; every other value shows the standard single-line row
        // instead.
        if(headStyle == 1){
            lastReadLayout.setVisibility(View.VISIBLE);
            lastReadStandard.setVisibility(View.GONE);
            searchIconV2.setVisibility(View.VISIBLE);
            lastReadSpace.setVisibility(View.VISIBLE);
            titleText.setTextAlign(0);
        }else{
            lastReadLayout.setVisibility(View.GONE);
            lastReadStandard.setVisibility(View.VISIBLE);
            searchIconV2.setVisibility(View.GONE);
            lastReadSpace.setVisibility(View.GONE);
        }
        
        // Runs last because both calls use views found above; applyTheme proceeds only because
        // rootView is now set.
        refreshLastRead();
        applyTheme(true);
        return rootView;
    }

    /**
     * Does nothing while BookShelfManager has no instance; otherwise it fills whichever header the
     * style chose, up to three recent items for style 1 or the single last-read item otherwise.
     */
    public void refreshLastRead(){
        if( BookShelfManager.getInstance() != null){
            if(headStyle == 1)
                setLastReadItems(BookShelfManager.getInstance().getRecentItems());
            else{
                BookShelfItem item = BookShelfManager.getInstance().getLastReadItem();
                setLastReadItem( item );
           }
        }
    }
    
    
    
    /**
     * Public and reachable before the view exists, hence the null checks on each field. A null
     * item hides the row; otherwise the title shows the name and chapter, with a chapter of 0 or
     * below shown as 1, so iCurrentCharpter 0 gives "(第1章)". A blank cover path falls back to the
     * skin placeholder; otherwise the path is stored in the view's tag_first slot before loadImage
     * is called, the pattern used for every image in this class.
     */
    public void setLastReadItem(BookShelfItem item){
        if(item == null){
            if(lastReadStandardLl != null )
                lastReadStandardLl.setVisibility(View.GONE);
        }else{
            if(lastReadStandardLl != null )
                lastReadStandardLl.setVisibility(View.VISIBLE);
            if(lastReadTitle != null){
                lastReadTitle.setText( "最近阅读: "  + item.iName + "(第" +(item.iCurrentCharpter>0 ? item.iCurrentCharpter : 1) + "章)" );
            }
        
        if(lastReadAvatar != null){
            if( !StringUtils.isNotBlank(item.iCoverPath))
            lastReadAvatar.setImageDrawable( SkinManager.getDrawable( R.drawable.bookstore_cover_bg) );
            else{
                lastReadAvatar.setTag(R.id.tag_first, item.iCoverPath);
                ImageLoader.getInstance().loadImage(lastReadAvatar, false);
            }
        }

        }
        
    }

    /**
     * The item count chooses how many cover slots are visible: 1 item shows slot 1 only, 2 items
     * show slots 1 and 2, and 5 items show all three and ignore the rest. Null or empty input
     * hides the whole row, and nothing happens before the view is built.
     */
    public void setLastReadItems(List<BookShelfItem> newItems){
        if(lastReadLayout == null)  { return;}
        if( newItems == null ){
            lastReadLayout.setVisibility(View.GONE);
        }else if(newItems.size() <= 0 ){
            lastReadLayout.setVisibility(View.GONE);
            return;
        }else{
            lastReadLayout.setVisibility(View.VISIBLE);
            if( newItems.size() == 1 ){
                lastReadCoverRl1.setVisibility(View.VISIBLE);
                lastReadRl2.setVisibility(View.GONE);
                lastReadRl3.setVisibility(View.GONE);
                bindLastReadItem(lastReadCoverRl1,lastReadCover1,lastReadRecommend1,newItems.get(0));
            }else if(newItems.size() == 2){
                lastReadCoverRl1.setVisibility(View.VISIBLE);
                lastReadRl2.setVisibility(View.VISIBLE);
                lastReadRl3.setVisibility(View.GONE);
                bindLastReadItem(lastReadCoverRl1,lastReadCover1,lastReadRecommend1,newItems.get(0));
                bindLastReadItem(lastReadRl2,lastReadCover2,lastReadRecommend2,newItems.get(1));
            }else if(newItems.size() >= 3){
                lastReadCoverRl1.setVisibility(View.VISIBLE);
                lastReadRl2.setVisibility(View.VISIBLE);
                lastReadRl3.setVisibility(View.VISIBLE);
                bindLastReadItem(lastReadCoverRl1,lastReadCover1,lastReadRecommend1,newItems.get(0));
                bindLastReadItem(lastReadRl2,lastReadCover2,lastReadRecommend2,newItems.get(1));
                bindLastReadItem(lastReadRl3,lastReadCover3,lastReadRecommend3,newItems.get(2));
            }           
        }       
    }
    
    /**
     * The item is stored as the slot's tag so onClick can read it back and open the book; the
     * chapter label uses the same clamp of 0 or below to 1 as the standard header.
     */
    private void bindLastReadItem(RelativeLayout rlLayout, AutoNightImageView coverImageV , TextView recommentTv  , BookShelfItem item){
        if( StringUtils.isNotBlank(item.iCoverPath)){
            coverImageV.setTag(R.id.tag_first, item.iCoverPath);
            ImageLoader.getInstance().loadImage(coverImageV, false);
        }else{
            coverImageV.setImageDrawable(SkinManager.getDrawable( R.drawable.bookstore_cover_bg));
        }
        recommentTv.setText("第" + (item.iCurrentCharpter>0 ? item.iCurrentCharpter : 1 ) + "章");
        // Tinted at bind time with skin color 31, the same value applyTheme uses, so newly bound
        // labels match the current palette without a theme pass.
        recommentTv.setBackgroundDrawable( SkinManager.getTintedDrawable(R.drawable.bookrecword_bg, SkinManager.getInstance().colors[31].iValue));
        rlLayout.setTag(item);
    }

    /**
     * Returns until the view exists. It recolors every view from SkinManager's day or night
     * palette according to Config.ReaderSec.iNightmode, and pushes the theme to the tab indicator
     * and to every pooled page.
     */
    @Override
    public void applyTheme(boolean dayNightChanged) {
        if(!isViewCreated())    return;
        rootView.setBackgroundDrawable( SkinManager.getDrawable(R.drawable.clientbg) );
        titleText.setColors(SkinManager.getInstance().colors[0], SkinManager.getInstance().nightColors[0]);       
        titleLayout.setBackgroundDrawable(SkinManager.getDrawable(R.drawable.titlebg, 0));        
        toolbarRightBtn.setImageDrawable(SkinManager.getDrawable(R.drawable.toolbar_bookshelf));
        toolbarRightBtn.setBackgroundDrawable(SkinManager.getDrawable(R.drawable.group_img_circleselector, 0));

        avatarButton.setImageResource(R.drawable.user_head_icon_def);
        avatarButton.setBorderWidth(ScreenUtils.dp2px(2.0F));
        // Both branches derive the avatar border from skin color 7 and differ only in the alpha
        // argument, 60 at night and 40 by day.
        int iValue = 0;
        if (Config.ReaderSec.iNightmode) {
            iValue = ScreenUtils.withAlpha(SkinManager.getInstance().colors[7].iValue, 60);
        } else {
            iValue = ScreenUtils.withAlpha(SkinManager.getInstance().colors[7].iValue, 40);
        }
        avatarButton.setBorderColor(iValue);
        
        tabIndicator.applyTheme();
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).applyTheme();
        }
        
        searchIcon.setImageDrawable(SkinManager.getTintedDrawable(R.drawable.bookstore_titlebar_search,
                SkinManager.getInstance().colors[10].iValue));
        searchText.setTextColor( SkinManager.getInstance().colors[10].iValue );
        searchLayout.setColors(134217728, 793727318);
        // Re-run here so the avatar is reset after the default image set a few lines above.
        refreshAvatar();
        
        if (Config.ReaderSec.iNightmode) {
            lastReadAddIcon.setImageDrawable(SkinManager.getTintedDrawable( R.drawable.add,SkinManager.getInstance().nightColors[10].iValue));
            lastReadTitleTips.setTextColor( SkinManager.getInstance().nightColors[10].iValue );
            lastReadTitle.setTextColor( SkinManager.getInstance().nightColors[2].iValue );
            
            redRightAdd1.setImageDrawable(SkinManager.getTintedDrawable( R.drawable.add,SkinManager.getInstance().nightColors[10].iValue));
            redTitleTips1.setTextColor( SkinManager.getInstance().nightColors[10].iValue );
            redTitle1.setTextColor( SkinManager.getInstance().nightColors[2].iValue );
            
            redRightAdd2.setImageDrawable(SkinManager.getTintedDrawable( R.drawable.add,SkinManager.getInstance().nightColors[10].iValue));
            redTitleTips2.setTextColor( SkinManager.getInstance().nightColors[10].iValue );
            redTitle2.setTextColor( SkinManager.getInstance().nightColors[2].iValue );
            
        }else{
            lastReadAddIcon.setImageDrawable(SkinManager.getTintedDrawable(R.drawable.add,
                    SkinManager.getInstance().colors[10].iValue));
            lastReadTitleTips.setTextColor( SkinManager.getInstance().colors[10].iValue );
            lastReadTitle.setTextColor( SkinManager.getInstance().colors[2].iValue );
            
            redRightAdd1.setImageDrawable(SkinManager.getTintedDrawable( R.drawable.add,SkinManager.getInstance().colors[10].iValue));
            redTitleTips1.setTextColor( SkinManager.getInstance().colors[10].iValue );
            redTitle1.setTextColor( SkinManager.getInstance().colors[2].iValue );
            
            redRightAdd2.setImageDrawable(SkinManager.getTintedDrawable( R.drawable.add,SkinManager.getInstance().colors[10].iValue));
            redTitleTips2.setTextColor( SkinManager.getInstance().colors[10].iValue );
            redTitle2.setTextColor( SkinManager.getInstance().colors[2].iValue );
        }
        
        dividerLine.setBackgroundDrawable (SkinManager.getDrawable( R.drawable.divider,0 ));
        
        // The cover-row views are themed only in style 1, because the other style hides them.
        if (headStyle == 1) {
            if (Config.ReaderSec.iNightmode) {
                lastReadRecommend1.setTextColor( SkinManager.getInstance().nightColors[2].iValue );
                lastReadRecommend2.setTextColor( SkinManager.getInstance().nightColors[2].iValue );
                lastReadRecommend3.setTextColor( SkinManager.getInstance().nightColors[2].iValue );
            }else{
                lastReadRecommend1.setTextColor( SkinManager.getInstance().colors[0].iValue );
                lastReadRecommend2.setTextColor( SkinManager.getInstance().colors[0].iValue );
                lastReadRecommend3.setTextColor( SkinManager.getInstance().colors[0].iValue );
            }
            
            lastReadLayout.setBackgroundDrawable( SkinManager.getDrawable (R.drawable.header_detail, 0));
            searchIconV2.setImageDrawable ( SkinManager.getDrawable ( R.drawable.toolbar_searchbook , 0 ));
            
            lastReadRecommend1.setBackgroundDrawable (SkinManager.getTintedDrawable(R.drawable.bookrecword_bg, SkinManager.getInstance().colors[31].iValue));
            lastReadRecommend2.setBackgroundDrawable (SkinManager.getTintedDrawable(R.drawable.bookrecword_bg, SkinManager.getInstance().colors[31].iValue));
            lastReadRecommend3.setBackgroundDrawable (SkinManager.getTintedDrawable(R.drawable.bookrecword_bg, SkinManager.getInstance().colors[31].iValue));
            lastReadCover1.applyNightMode();
            lastReadCover2.applyNightMode();
            lastReadCover3.applyNightMode();
        }
        
       
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public RelativeLayout getSearchPanel() {
        return searchPanelTop;
    }

    /**
     * The fragment passes itself as listener, so the answer arrives in OnNewDataArrived.
     */
    public void requestBookStoreData(){
        BookStoreManager.getInstance().requestBookStoreData(11L,this);
    }
    /**
     * Does nothing when the activity is finishing or there are no categories; otherwise it reloads
     * the current category into its page if that page is attached.
     */
    public void refreshCurrentPage() {
        if(activity.isFinishing() || categories == null || categories.size()<=0) return;
        int categoryId = categories.get(viewPager.getCurrentItem()).iId;
        BookStoreFragment fragment = fragmentsByPosition.get(viewPager
                .getCurrentItem());
        if (fragment != null) {
            fragment.loadCategory(categoryId);
        }
    }


    /**
     * A non-blank portrait URL is loaded into the avatar with tag_eight set to false; without one,
     * a logged-in user gets the default head icon and a logged-out user gets the logged-out icon.
     */
    @Override
    public void refreshAvatar() {
        if (!isViewCreated()) {
            return;
        }
        if (StringUtils.isNotBlank(InforSyn
                .getInstance().getUser().getPortrait())) {
            avatarButton.setTag(R.id.tag_first, InforSyn.getInstance().getUser()
                    .getPortrait());
            avatarButton.setTag(R.id.tag_eight,false);
            ImageLoader.getInstance().loadImage(avatarButton,
                    false);
        } else {
            if (InforSyn.getInstance().isLogin(
                    activity)) {
                avatarButton
                        .setImageDrawable(SkinManager.getDrawable(
                                R.drawable.user_head_icon_def));
            } else {
                avatarButton.setImageDrawable(SkinManager.getDrawable(R.drawable.user_head_icon_logout));
            }
        }

    }

    @Override
    public boolean isViewCreated() {
        return rootView != null;
    }

    /**
     * Code 30101 with RESULT_OK rebuilds the tabs. Code 101 is the login started from the banner
     * in onClick; after a successful login, performClick runs that click again, and this time it
     * takes the logged-in branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {   
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 30101) {
            if (resultCode == Activity.RESULT_OK) {
                reloadCategories(false);
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            rollFrame.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        // Scrolls the current page to the top and refreshes it; if no page is attached at the
        // current position, the null lookup throws and the catch leaves the tap without effect.
        if (v == titleText) {
            try {
                BookStoreFragment fragment = fragmentsByPosition.get(viewPager.getCurrentItem());
                fragment.getListView().smoothScrollToPosition(0);
                fragment.refresh();
            } catch (Exception e) {
            }
        } else if (v == toolbarRightBtn) {
            if(MainSlidingActivity.getInstance() != null)
                MainSlidingActivity.getInstance().switchTab(1);
        } else if (v == searchLayout || v == searchIconV2) {
            ActivityNavigator.getInstance().start(Cmcc_BsGoSearch.class, null);
        } else if (v == avatarButton) {
            if(MainSlidingActivity.getInstance() != null)
                MainSlidingActivity.getInstance().showMenu();
        }else if (v == emptyView) {
            BookStoreManager.getInstance().requestCategories(true,this);
            emptyView.showState(1);
        }else if(v == lastReadStandardLl){
            if (BookShelfManager.getInstance() != null) {
                BookShelfItem item = BookShelfManager.getInstance().getLastReadItem();
                item.iFromLinkToApp = true;
                BookShelfManager.getInstance().openBook(item);
            }
        }else if(v == lastReadCoverRl1){            
            try {
                BookShelfItem item = (BookShelfItem)lastReadCoverRl1.getTag();
                item.iFromLinkToApp = true;
                BookShelfManager.getInstance().openBook( item );
            } catch (Exception e) {
            } 
        }else if(v == lastReadRl2)       {
            try {
                BookShelfItem item = (BookShelfItem)lastReadRl2.getTag();
                item.iFromLinkToApp = true;
                BookShelfManager.getInstance().openBook( item );
            } catch (Exception e) {
            } 
        }else if(v == lastReadRl3)   {
            try {
                BookShelfItem item = (BookShelfItem)lastReadRl3.getTag();
                item.iFromLinkToApp = true;
                BookShelfManager.getInstance().openBook( item );
            } catch (Exception e) {
            } 
        } else if (v == rollFrame) {
            Object tag = rollFrame.getTag();
            if(tag == null)
                return;
            if (!InforSyn.getInstance().isLogin(activity)) {
                FileSynHelper.getInstance().login(this, "all",101);
            } else {
                BookMeta.MBookStoreStyle bookStoreStyle = (BookMeta.MBookStoreStyle)tag;            
                BookStoreStyleBaseFragment.open(activity,bookStoreStyle,Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * The page objects are the BookStoreFragment views themselves, which is why isViewFromObject
     * is a plain identity check.
     */
    class BookStorePagerAdapter extends PagerAdapter {
        @Override
        public CharSequence getPageTitle(int position) {
            return categories == null ? "" : categories.get(position).iName;
        }

        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view leaves the page with a null parent, which is what lets
            // getOrCreateFragment hand it out again.
            BookStoreFragment fragment = fragmentsByPosition.remove(position);
            container.removeView(fragment);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The category load is posted rather than run at once, with a 400 ms delay only while
            // the pool holds one page, which is the case for the very first page created, and no
            // delay after that; position is captured, and the category list is read when the task
            // runs.
            final BookStoreFragment fragment = getOrCreateFragment(position);
            container.addView(fragment);
            fragmentsByPosition.put(position, fragment);
            fragment.postDelayed(new Runnable() {

                @Override
                public void run() {
                    fragment.loadCategory(
                            categories.get(position).iId);
                }
            }, fragments.size() == 1 ? 400 : 0);
            return fragment;
        }

    }

    /**
     * Takes the first pooled page with no parent, or creates a new one and adds it to the pool,
     * which never shrinks; either way the page is told its new position before it is returned.
     */
    private BookStoreFragment getOrCreateFragment(int position) {
        BookStoreFragment fragment = null;
        for (int i = 0, len = fragments.size(); i < len; i++) {
            if (fragments.get(i).getParent() == null) {
                fragment = fragments.get(i);
                break;
            }
        }
        if (fragment == null) {
            fragment = new BookStoreFragment(activity);
            fragments.add(fragment);
        }
        fragment.setPosition(position);
        return fragment;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {
    }

    /**
     * Loads the selected category if its page is attached, then puts MainSlidingActivity in
     * sliding mode 1 on the first tab and mode 2 on any other.
     */
    @Override
    public void onPageSelected(int position) {
        BookStoreFragment fragment = fragmentsByPosition.get(position);
        if (fragment != null) {
            fragment.loadCategory(categories.get(position).iId);
        }
        if(MainSlidingActivity.getInstance() != null){
            if (position == 0) { 
                MainSlidingActivity.getInstance().setSlidingMode(1);
            } else { 
                MainSlidingActivity.getInstance().setSlidingMode(2);
            } 
        }
    }

    /**
     * The received list is not read; the tabs are rebuilt from the fixed default entry.
     */
    private void onCategoriesLoaded(List<BookMeta.Category> categories) {
        reloadCategories(false);
    }

    /**
     * Resets the list to one entry with id 1, so the empty view is hidden and the tabs show that
     * single title. getCurrentCategoryId runs after the reset, so it reads the new list: with the
     * pager on item 0 it returns 1, the loop matches index 0, and the indicator selects tab 0.
     */
    private void reloadCategories(boolean fromCache) {
        BookMeta.Category category = new BookMeta.Category();
        category.iId = 1;
        category.iName = "默认";
        
        categories.clear();
        categories.add(category);
        int currentCId = getCurrentCategoryId();
        if (categories.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            if (fromCache) {
                BookStoreManager.getInstance().requestCategories(true, this);
                emptyView.showState(1);
            }
        }
        // Makes the indicator rebuild its tabs from the adapter's new titles before a tab is
        // selected.
        tabIndicator.notifyDataSetChanged();
        int currentPosition = 0;
        if (categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                if (currentCId == categories.get(i).iId) {
                    currentPosition = i;
                    break;
                }
            }
            tabIndicator.onPageSelected(currentPosition);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the static reference as soon as the activity is finishing, so getInstance returns
        // null before onDestroy runs.
        if (activity.isFinishing()) {
            instance = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns -1 when there are no categories; otherwise the id of the category under the pager's
     * current item.
     */
    private int getCurrentCategoryId() {
        return categories != null && categories.size() > 0 ? categories
                .get(viewPager.getCurrentItem()).iId : -1;
    }

    @Override
    public boolean OnNewDataArrived(int iDataId, int iDataState, Object obj,
            Object... iDatas) {
        // State 0 means the categories arrived and the tabs are rebuilt; any other state puts the
        // empty view in state 2.
        if (iDataId == 431) {
            if (iDataState == 0) {
                onCategoriesLoaded((List<BookMeta.Category>) iDatas[0]);
            } else {
                emptyView.showState(2);
            }
        }else if(iDataId == 437)
        {
            try {
                if(obj != null ){
                    List<BookMeta.MBookStoreStyle> list = (ArrayList<BookMeta.MBookStoreStyle>)obj;
                    if(list!= null && list.size()>0 ){
                        bookStoreStyle = list.get(0);
                        if(bookStoreStyle != null && StringUtils.isNotBlank ( bookStoreStyle.title ) ){
                            rollFrame.setTag(bookStoreStyle);      
                            // The guard on amount -99 at index 0 keeps a repeated 437 from
                            // inserting a second style entry. The entry stores the style's title
                            // in phone and its description in timeDesc, and showNextBarrage prints
                            // such an entry's title as is.
                            boolean bIsWelfareInfo = (barrages.size()>0 && barrages.get(0).amount == -99 ); 
                            if(!bIsWelfareInfo){
                                Barrage welfareInfo = new Barrage();
                                welfareInfo.timeDesc = bookStoreStyle.iDesc;
                                welfareInfo.phone = bookStoreStyle.title;
                                welfareInfo.amount = -99;
                                barrages.add(0,welfareInfo);
                               
                            }                            
                        }
                    }
                }
                // Runs whether or not a style was found; the answer comes back to this same
                // callback.
                BookStoreManager.getInstance().requestBarrages(this);
                
            } catch (Exception e) {
            }            
        }else if(iDataId == 553)
        {
            if (obj != null) {
                try {
                    if(barrages.size()>1) {//有弹幕时
                        List<Barrage> list = (List<Barrage>)obj;
                        // Example: a list of 6 (the style entry plus 5 messages) and 3 incoming
                        // gives count = min(5, 3) = 3, so entries 1 to 3 are overwritten and
                        // entries 4 and 5 keep their old text. The size never changes here, so the
                        // running loop keeps cycling through the same slots.
                        int count = barrages.size() - 1;
                        if (count > list.size())
                            count = list.size();
                        // Entry i takes its values from incoming item i-1, because slot 0 belongs
                        // to the style entry. The count is capped at both lists' sizes.
                        for(int i = 1;i<count+1;i++){ //更新前n条弹幕，第0位福利
                            barrages.get(i).amount = list.get(i-1).amount;
                            barrages.get(i).phone = list.get(i-1).phone;
                            barrages.get(i).timeDesc = list.get(i-1).timeDesc;
                            barrages.get(i).headimg = list.get(i-1).headimg;
                        }
                    } else { //无弹幕时
                        // Reached while the list holds at most the style entry; the incoming
                        // messages are appended after it and the banner loop starts.
                        barrages.addAll((List<Barrage>)obj);
                        startRedPacketAnimation();
                    }
                } catch (Exception e) {
                }
            }
        }        
        return true;
    }

    /**
     * Tapping the selected tab again reloads that tab's category into its page, if attached.
     */
    @Override
    public void onTabReselected(int position) {
        BookStoreFragment fragment = fragmentsByPosition.get(position);
        if (fragment != null) {
            fragment.loadCategory(categories.get(position).iId);
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the sliding mode is restored by the same first-tab
        // rule as onPageSelected.
        if(!hidden){
            if(viewPager.getCurrentItem() == 0){ 
                MainSlidingActivity.getInstance().setSlidingMode(1);
            }else{ 
                MainSlidingActivity.getInstance().setSlidingMode(2);
            }
        }
    }

    /**
     * Banner container; its tag holds the MBookStoreStyle once style data arrives, and onClick
     * checks that tag.
     */
    private View rollFrame;

    /**
     * Views of the first banner line; the loop fills this line with the next message while it is
     * slid out of sight.
     */
    private ImageView redRightAdd1;
    private CircleImageView redAvatar1;
    private TextView redTitle1;
    private TextView redTitleTips1;
    private LinearLayout redLayout1;

    /**
     * Views of the second banner line; the loop fills this line with the next message while it is
     * slid out of sight.
     */
    private ImageView redRightAdd2;
    private CircleImageView redAvatar2;
    private TextView redTitle2;
    private TextView redTitleTips2;
    private LinearLayout redLayout2;
    private BookMeta.MBookStoreStyle bookStoreStyle;
    /**
     * Entry 0 may be the style entry marked with amount -99; the other entries are banner messages
     * from the data callback.
     */
    private List<Barrage> barrages =new ArrayList<Barrage>();
    private void startRedPacketAnimation() {
        try {
            dividerLine.setVisibility(View.VISIBLE);
            rollFrame.setVisibility(View.VISIBLE);
            showNextBarrage(redAvatar1,redTitle1,redTitleTips1);          
            showNextBarrage(redAvatar2,redTitle2,redTitleTips2);
            
            redLayout1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator.ofFloat(redLayout1, "translationY",0, -barrageOffset).setDuration(300).start();
                    slideRedPacket1();
                }

            }, 4000);
        } catch (Exception e) {
        }

    }

    /**
     * Field initializers run at construction in textual order, so this value exists before any
     * animation reads it; a line leaves to -barrageOffset and enters from +barrageOffset.
     */
    private final int barrageOffset = ScreenUtils.dp2px(36.0F);
    
    // Slides the first line back in, then after a pause pushes it out and hands over to the second line
    private void slideRedPacket2() {
        try {
            final ObjectAnimator obAnim = ObjectAnimator.ofFloat(redLayout1,"translationY", barrageOffset,0).setDuration(300);
            
            obAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                   
                }
                @Override
                public void onAnimationEnd(Animator arg0) {
                    showNextBarrage(redAvatar2,redTitle2,redTitleTips2);
                    
                    redLayout1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator.ofFloat(redLayout1,"translationY", 0,-barrageOffset).setDuration(300).start();
                            slideRedPacket1();
                        }

                    }, 3000);                    
                }
                @Override
                public void onAnimationRepeat(Animator arg0) {   
                    
                }
                @Override
                public void onAnimationCancel(Animator arg0) {     
                    
                }
            });
            obAnim.start();
        } catch (Exception e) {
        }
    }
    
    // Slides the second line back in, then after a pause pushes it out and hands over to the first line
    private void slideRedPacket1() {
        try {
            final ObjectAnimator obAnim = ObjectAnimator.ofFloat(redLayout2,"translationY", barrageOffset,0).setDuration(300);
            
            obAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                   
                }
                @Override
                public void onAnimationEnd(Animator arg0) {
                    showNextBarrage(redAvatar1,redTitle1,redTitleTips1);
                    
                    redLayout2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator.ofFloat(redLayout2,"translationY", 0,-barrageOffset).setDuration(300).start();
                            slideRedPacket2();
                        }

                    }, 3000);
                    
                  
                }
                @Override
                public void onAnimationRepeat(Animator arg0) {   
                    
                }
                @Override
                public void onAnimationCancel(Animator arg0) {     
                    
                }
            });

            obAnim.start();
        } catch (Exception e) {
        }
    }
    /**
     * Cursor into barrages; it is wrapped before each read, so a list that grew or shrank in
     * between cannot cause an out-of-range index.
     */
    private int barrageIndex = 0;
    /**
     * Example: with 4 entries and barrageIndex 4, the modulo gives 0. The avatar is reset to the
     * default image before any new one loads, so a previous sender's picture does not linger. A
     * -99 entry shows its stored title; any other entry shows phone and amount/100 as yuan, so 150
     * gives 1.5. The subtitle is timeDesc for logged-in users and a fixed prompt otherwise, and
     * the cursor advances only when an entry was shown.
     */
    private void showNextBarrage(CircleImageView avatar,TextView title,TextView tv){
        try {
            if(barrages != null && barrages.size() > 0) {
                barrageIndex = barrageIndex % barrages.size();
                Barrage barrage  = barrages.get(barrageIndex);
                avatar.setImageDrawable(SkinManager.getDrawable(R.drawable.user_head_icon_def));
                if(!TextUtils.isEmpty(barrage.headimg))
                { 
                    avatar.setTag(R.id.tag_first, barrage.headimg);
                    ImageLoader.getInstance().loadImage(avatar, false);  
                }
                if(barrage.amount == -99) {
                    title.setText(barrage.phone);
                }else {
                    title.setText("书友"+barrage.phone+"兑换"+barrage.amount/100f+"元红包");
                }
                if (InforSyn.getInstance().isLogin(activity)) {
                    tv.setText(barrage.timeDesc);
                } else {
                    tv.setText("开启阅读赚钱");
                }
                barrageIndex ++;
            }
        } catch (Exception e){}
        
    }
}

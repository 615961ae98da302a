/*
 * Builds one TextView tab for each page of the attached ViewPager and keeps the selected tab's
 * colour and underline in step with the pager. setViewPager must come first, because
 * notifyDataSetChanged and setMode read viewPager. setViewPager also makes this indicator the
 * pager's page-change listener, so outside code gets page events by setting them here, and they
 * are forwarded. Each rebuild ends in applyTheme, which restyles every tab from selectedPosition
 * and the night-mode setting.
 */
package com.fenneLin.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.config.Config;
import com.fenneLin.util.ScreenUtils;
import com.fenneLin.util.SkinManager;

/**
 * One tab a page of the view pager. A tap on a tab selects its page, or reports a reselect.
 */
public class TabPageIndicator_v2 extends LinearLayout implements ViewPager.OnPageChangeListener {
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    private ViewPager viewPager;
    /**
     * The only way outside code hears page events, since setViewPager takes the pager's own
     * listener slot.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabReselectedListener tabReselectedListener;
    /**
     * Mode 1 makes the tabs share the row evenly; any other value sizes each tab to its title.
     */
    private int mode = 0;
    private boolean bottomTabEnable = true;
    /**
     * The index of the tab drawn as selected. Only onPageSelected changes it, and a rebuild of the
     * tabs keeps it.
     */
    private int selectedPosition = 0;

    public TabPageIndicator_v2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        tabReselectedListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // This replaces whatever listener the pager had before.
        pager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** 1: the tabs share the width; 0: each is as wide as its title. */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /** Whether the selected tab is underlined. */
    public void setBottomTabEnable(boolean enable) {
        bottomTabEnable = enable;
        applyTheme();
    }

    public void notifyDataSetChanged() {
        // The tabs are rebuilt from scratch, so each click listener captures the position its tab
        // now has.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // The adapter is notified before getCount is read.
        adapter.notifyDataSetChanged();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The loop index is copied to a final local so the anonymous listener can capture it.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(ScreenUtils.dp2px(8), 0, ScreenUtils.dp2px(8), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the page already showing reports a reselect when a listener is set.
                    // Any other tap, or a tap on the current page with no listener, calls
                    // setCurrentItem.
                    if (position == viewPager.getCurrentItem() && tabReselectedListener != null) {
                        tabReselectedListener.onTabReselected(position);
                    } else {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            // Example with three titles: mode 1 gives each tab width 0 and weight 1, a third of
            // the row each; mode 0 gives WRAP_CONTENT and weight 0.
            addView(tab, new LayoutParams(mode == 1 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, mode == 1 ? 1 : 0));
        }
        // The new tabs have default styling until this call.
        applyTheme();
    }

    public void applyTheme() {
        // Night mode picks the night palette; indices 7 and 2 below read from whichever palette
        // was picked.
        SkinManager.SkinColor[] colors = Config.ReaderSec.iNightmode ? SkinManager.getInstance().nightColors
                : SkinManager.getInstance().colors;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // The selected tab takes entry 7 and every other tab entry 2.
            tab.setTextColor(colors[i == selectedPosition ? 7 : 2].iValue);
            // The underline bit is set or cleared with a mask, so the tab's other paint flags stay
            // as they were.
            tab.setPaintFlags(bottomTabEnable && i == selectedPosition ? tab.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG
                    : tab.getPaintFlags() & ~android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The highlight moves, and the outside listener hears of the change, only when the
        // reported position equals the pager's current item.
        if (viewPager.getCurrentItem() != position) {
            // The pager calls back here once it shows the page.
            viewPager.setCurrentItem(position);
            return;
        }
        // Stored before applyTheme, which reads it.
        selectedPosition = position;
        applyTheme();
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll offsets are only passed on; the tabs don't track a partly scrolled page.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}

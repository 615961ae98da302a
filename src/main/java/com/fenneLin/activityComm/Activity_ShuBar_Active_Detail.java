/*
 * Builds a book bar topic screen on the shared detail base. It sets its layout, creates the book
 * header, runs initViews and addHeaderViews, then applies the skin, and binds every topic detail
 * the base receives into that header.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;

import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.views.BookBarBookDetailHeader;
import com.liuyue.reader.R;

/**
 * A book bar topic: "default_intent_key" its id, "default_intent_key2" its type.
 */
public class Activity_ShuBar_Active_Detail extends BookBarDetailBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuba_active_detail);
        // headerView is set here, before initViews and addHeaderViews run.
        headerView = new BookBarBookDetailHeader(this);
        initViews();
        addHeaderViews();
        applySkin();
    }

    @Override
    protected void setTopicDetail(Object obj) {
        // The base handles the detail first; the header is bound after it.
        super.setTopicDetail(obj);
        ((BookBarBookDetailHeader) headerView).bind((BookShareMeta.MbookSmallBarTopicDetail) obj);
    }
}

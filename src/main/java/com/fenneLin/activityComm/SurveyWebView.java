/*
 * Shows a full-screen WebView loading the intent's "url" extra, with WebView defaults and no
 * further settings.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** A web page: loads the "url" extra. */
public class SurveyWebView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

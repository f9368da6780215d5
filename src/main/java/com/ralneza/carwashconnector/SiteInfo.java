package com.ralneza.carwashconnector;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a site's notes, passed as HTML in the "HTML" extra, in a full-screen WebView.
 */
public class SiteInfo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // Base and history URLs are empty. The HTML is decoded as UTF-8.
        webView.loadDataWithBaseURL("", getIntent().getStringExtra("HTML"), "text/html", "UTF-8", "");
    }
}

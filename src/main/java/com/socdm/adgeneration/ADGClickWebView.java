package com.socdm.adgeneration;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** The internal browser: shows the page given in the "url" extra. */
public class ADGClickWebView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // The "url" key must match the extra that a link click puts on the intent for this
        // activity.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

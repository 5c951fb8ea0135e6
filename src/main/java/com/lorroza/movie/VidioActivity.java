/*
 * Builds its only view in code, a WebView, with no layout file.
 */
package com.lorroza.movie;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays the YouTube video whose id comes in the extra "vidiolink", on its embed page.
 */
public class VidioActivity extends Activity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // The embed player needs JavaScript to run.
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        // A missing extra makes the concatenation append the text null to the URL.
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("vidiolink"));
    }
}

/*
 * Opens the web address passed in the "VideoLink" extra in a web view that fills the content area,
 * with JavaScript on and a plain WebChromeClient attached. If the extra is missing or empty, the
 * screen closes with an error. The view is created in onCreate and then receives the activity's
 * pause, resume and destroy calls. Each of those calls checks for null because onCreate can return
 * before the view exists.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

/**
 * Plays the 360° video link ("VideoLink") in a web view, which also runs 360° player pages.
 */
public class Three60VideoViewActivity extends AbstractStyledActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoLink = getIntent().getStringExtra("VideoLink");
        if (TextUtils.isEmpty(videoLink)) {
            finishWithError("No video link");
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets the page start media playback without a tap, so the video can begin as soon as the
        // page loads.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        webView.loadUrl(videoLink);
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return "THREE60_VIDEO";
    }
}

/*
 * Loads the "url" extra in a progress WebView with JavaScript and DOM storage on, and a fixed user
 * agent. The page's title, reported by the chrome client, becomes the screen title. Both the title
 * bar's left icon and the system back key go through onBackPressed, which walks back in the page
 * history before closing, and the WebView is destroyed with the activity.
 */
package com.brarolia.wshypf.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.ui.widget.ProgressWebView;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.utils.ViewClickUtils;

/**
 * Shows the H5 page of the "url" extra, titled with the page's title. Back goes back in the
 * page's history, then closes.
 */
public class WebViewUserActivity extends BaseActivity {

    PublicTitle titleView;
    private ProgressWebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleView = findViewById(R.id.public_title_fl);
        webView = findViewById(R.id.webview);
    }

    @Override
    public void initData() {
        titleView.initStyle();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // This replaces the whole default user agent rather than appending to it, so pages see
        // only this string.
        settings.setUserAgentString("android_wshypf");
        // With a WebViewClient set, links open inside this WebView instead of being handed to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setTitleTv(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleView.getLeftIv(), this);
    }

    @Override
    public void onClick(View v, Object data) {
        if (v.getId() == R.id.public_title_left) {
            // Sends the title's back icon through the same history-first logic as the system back
            // key.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super so the WebView is torn down while the activity is still being
        // destroyed; it is not used afterwards.
        webView.destroy();
        super.onDestroy();
    }
}

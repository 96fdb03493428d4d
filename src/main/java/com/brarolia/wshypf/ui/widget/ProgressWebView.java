/*
 * WebView that owns a horizontal ProgressBar and routes every WebChromeClient through a wrapper
 * that updates the bar. The constructor adds the bar as a child, turns on JavaScript and installs
 * a plain client. A client set later is wrapped the same way, so the bar keeps updating. The
 * wrapper passes on only the progress, file chooser and title callbacks to the caller's client.
 */
package com.brarolia.wshypf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A WebView with a thin loading bar along its top edge.
 */
public class ProgressWebView extends WebView {

    private final ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // WebView's own LayoutParams: full width, 6 px tall, placed at x 0 and y 0, the top-left
        // of the content.
        progressBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6, 0, 0));
        addView(progressBar);
        getSettings().setJavaScriptEnabled(true);
        // This goes through the override below, so the bar works even if no other client is ever
        // set.
        setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void setWebChromeClient(final WebChromeClient client) {
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once a load reaches 100 and shows again when a new load reports
                // less.
                progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
                client.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView view, android.webkit.ValueCallback<android.net.Uri[]> callback,
                                             FileChooserParams params) {
                return client.onShowFileChooser(view, callback, params);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                client.onReceivedTitle(view, title);
            }
        });
    }
}

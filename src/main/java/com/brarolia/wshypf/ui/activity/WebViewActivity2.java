/*
 * Displays an agreement or info page whose content is fetched by GetAgreementPresenter and
 * rendered as HTML in a ProgressWebView. initData reads the type and title extras, calls initTitle
 * to pick the page title, then requests the agreement whose id matches the type; onSuccess loads
 * the returned content. Back presses and the title back icon first step back through the web
 * view's history and close the page only when there is none.
 */
package com.brarolia.wshypf.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.bean.Agreement;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.listener.WebListener;
import com.brarolia.wshypf.presenter.GetAgreementPresenter;
import com.brarolia.wshypf.ui.widget.ProgressWebView;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.utils.ViewClickUtils;

public class WebViewActivity2 extends BaseActivity implements WebListener {

    PublicTitle titleView;
    private ProgressWebView webView;
    private String title;
    /**
     * Default 0 means no recognised type: nothing is requested and the title extra is shown.
     */
    private int type = 0;
    GetAgreementPresenter agreementPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void onBegin(String t) {

    }

    @Override
    public void onPayResult(String payResult, String money, String vipType) {

    }

    @Override
    public void onError(String errorCode) {

    }

    /**
     * Given to the presenter; onSuccess does not check it and casts every success to Agreement, as
     * this page creates only one presenter.
     */
    String agreementTag = "GetAgreementTag";

    @Override
    public void onSuccess(String tag, Object success) {
        Agreement agreement = (Agreement) success;
        // Loads the HTML content as it is (no URL decoding), as UTF-8, with no base URL.
        webView.loadDataWithBaseURL(null, agreement.getContent(), "text/html", "UTF-8", null);
    }


    @Override
    public void initData() {
        Intent intent = getIntent();
        // 0 :其他   1：使用协议 2:隐私协议
        type = intent.getIntExtra("type", 0);
        // Used only for types outside 1–9; getStringExtra gives null when the caller did not pass
        // it.
        title = intent.getStringExtra("title");
        titleView.initStyle();
        // initTitle reads type, so it must run after the intent is read.
        initTitle();
        agreementPresenter = new GetAgreementPresenter(agreementTag, this);
        // Each type maps to one agreement id; types 4 and 8 request the same id but get different
        // titles, and types outside 1–9 request nothing.
        if (type == 1) {
            agreementPresenter.getAgreement("123");
        } else if (type == 2) {
            agreementPresenter.getAgreement("126");
        } else if (type == 3) {
            agreementPresenter.getAgreement("121");
        } else if (type == 4) {
            agreementPresenter.getAgreement("127");
        } else if (type == 5) {
            agreementPresenter.getAgreement("");
        } else if (type == 6) {
            agreementPresenter.getAgreement("128");
        } else if (type == 7) {
            agreementPresenter.getAgreement("129");
        } else if (type == 8) {
            agreementPresenter.getAgreement("127");
        } else if (type == 9) {
            agreementPresenter.getAgreement("130");
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initTitle() {
        if (type == 1) {
            titleView.setTitleTv(getString(R.string.user_agreement));
        } else if (type == 2) {
            titleView.setTitleTv(getString(R.string.user_private));
        } else if (type == 3) {
            // Types 3 and 5 share the setting_about title.
            titleView.setTitleTv(getString(R.string.setting_about));
        } else if (type == 4) {
            titleView.setTitleTv("入驻协议");
        } else if (type == 5) {
            titleView.setTitleTv(getString(R.string.setting_about));
        } else if (type == 6) {
            titleView.setTitleTv("应用权限说明");
        } else if (type == 7) {
            titleView.setTitleTv("第三方SDK目录");
        } else if (type == 8) {
            titleView.setTitleTv("个人信息保护指引");
        } else if (type == 9) {
            titleView.setTitleTv("会员协议");
        } else {
            titleView.setTitleTv(title);
        }
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setDefaultTextEncodingName("UTF-8");
        }
    }

    @Override
    public void onClick(View v, Object bean) {
        int i = v.getId();
        if (i == R.id.public_title_left) {
            // The title back icon behaves like the system back key in onBackPressed.
            if (canGoBack()) {
                goBack();
            } else {
                finish();
            }
        }

    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleView.getLeftIv(), this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleView = this.findViewById(R.id.public_title_fl);
        webView = this.findViewById(R.id.webview);
    }


    @Override
    public void onBackPressed() {
        if (canGoBack()) {
            goBack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onDestroy() {
        try {
            if (webView != null) {
                // Hides the web view before teardown; any exception here is ignored so
                // super.onDestroy still runs.
                webView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    public void goBack() {
        // Both helpers tolerate a null web view; canGoBack then reports false, so back closes the
        // page.
        if (webView == null) {
            return;
        }
        webView.goBack();
    }

    public boolean canGoBack() {
        if (webView == null) {
            return false;
        }
        return webView.canGoBack();
    }

}

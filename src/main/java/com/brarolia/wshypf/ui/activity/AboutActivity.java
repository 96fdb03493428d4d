/*
 * Shows a settings-style screen of five rows, each opening WebViewActivity2 with a different
 * integer "type" extra, and a title bar whose left view closes the screen. initView looks up the
 * rows and their labels, initData fills the labels and the title, and initListener routes every
 * click to onClick, which picks the action by view id. initView must run before initData and
 * initListener, since both dereference the fields it sets.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.ui.widget.PublicTitle;

/**
 * 关于我们
 */

public class AboutActivity extends BaseActivity {

    PublicTitle titleBar;

    FrameLayout aboutLayout;
    TextView aboutText;
    FrameLayout userAgreementLayout;
    TextView userAgreementText;
    FrameLayout privacyLayout;
    TextView privacyText;
    FrameLayout permissionLayout;
    TextView permissionText;
    FrameLayout thirdSdkLayout;
    TextView thirdSdkText;

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void onClick(View view, Object data) {
        // The ids here must match the views registered in initListener; a click on a view with any
        // other id falls through every branch and does nothing.
        int id = view.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.activity_setting_about) {//关于
            // The receiving activity gets only the "type" value; the about, user, privacy,
            // permission and SDK rows send 3, 1, 2, 6 and 7 respectively.
            Intent intent = new Intent(this, WebViewActivity2.class);
            intent.putExtra("type", 3);
            startActivity(intent);
        } else if (id == R.id.activity_setting_user) {//用户协议
            Intent intent = new Intent(this, WebViewActivity2.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (id == R.id.activity_setting_private) {//隐私政策
            Intent intent = new Intent(this, WebViewActivity2.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        } else if (id == R.id.activity_setting_app) {//应用权限说明
            Intent intent = new Intent(this, WebViewActivity2.class);
            intent.putExtra("type", 6);
            startActivity(intent);
        } else if (id == R.id.activity_setting_third) {//第三方SDK目录
            Intent intent = new Intent(this, WebViewActivity2.class);
            intent.putExtra("type", 7);
            startActivity(intent);
        }
    }

    @Override
    public void initData() {
        // The title and the first row reuse the same string resource, while the other four labels
        // are literal text.
        titleBar.setTitleTv(getString(R.string.setting_about));
        titleBar.initStyle();
        aboutText.setText(getString(R.string.setting_about));
        userAgreementText.setText("用户协议");
        privacyText.setText("隐私政策");
        permissionText.setText("应用权限说明");
        thirdSdkText.setText("第三方SDK目录");
    }

    @Override
    public void initListener() {
        // The title bar's left view uses the same handler as the rows, so onClick can tell it
        // apart from them only by its view id.
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(aboutLayout, this);
        ViewClickUtils.setOnClick(userAgreementLayout, this);
        ViewClickUtils.setOnClick(privacyLayout, this);
        ViewClickUtils.setOnClick(permissionLayout, this);
        ViewClickUtils.setOnClick(thirdSdkLayout, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = (PublicTitle) findViewById(R.id.public_title_fl);
        aboutLayout = (FrameLayout) findViewById(R.id.activity_setting_about);
        // The lookup runs on the row, not the activity, because all five labels share the id
        // item_activity_setting_left; an activity-wide findViewById would return the first match
        // every time.
        aboutText = aboutLayout.findViewById(R.id.item_activity_setting_left);
        userAgreementLayout = (FrameLayout) findViewById(R.id.activity_setting_user);
        userAgreementText = userAgreementLayout.findViewById(R.id.item_activity_setting_left);
        privacyLayout = (FrameLayout) findViewById(R.id.activity_setting_private);
        privacyText = privacyLayout.findViewById(R.id.item_activity_setting_left);
        permissionLayout = (FrameLayout) findViewById(R.id.activity_setting_app);
        permissionText = permissionLayout.findViewById(R.id.item_activity_setting_left);
        thirdSdkLayout = (FrameLayout) findViewById(R.id.activity_setting_third);
        thirdSdkText = thirdSdkLayout.findViewById(R.id.item_activity_setting_left);
    }
}

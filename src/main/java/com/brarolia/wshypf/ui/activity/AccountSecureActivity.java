/*
 * Shows the account-and-security screen, with a title bar and one row whose label is set in
 * initData. A click on the row opens ZhuXiaoActivity, and a click on the view with id
 * public_title_left closes the screen.
 */
package com.brarolia.wshypf.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.ui.widget.PublicTitle;

/**
 * 账号与安全
 */

public class AccountSecureActivity extends BaseActivity {

    PublicTitle titleBar;
    FrameLayout logoutLayout;
    TextView logoutText;

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_secure;
    }

    @Override
    public void onClick(View view, Object data) {
        int id = view.getId();
        // initListener registers the title bar's left view and the row with this handler, and the
        // two are told apart only by view id.
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.activity_setting_tv) {
            //账号注销
            IntentUtils.startActivity(this, ZhuXiaoActivity.class, false);
        }
    }

    @Override
    public void initData() {
        titleBar.setTitleTv("账号与安全");
        titleBar.initStyle();
        logoutText.setText("账号注销");
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(logoutLayout, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = (PublicTitle) findViewById(R.id.public_title_fl);
        logoutLayout = (FrameLayout) findViewById(R.id.activity_setting_tv);
        // The label is looked up inside the row by the shared child id item_activity_setting_left.
        logoutText = logoutLayout.findViewById(R.id.item_activity_setting_left);
    }
}

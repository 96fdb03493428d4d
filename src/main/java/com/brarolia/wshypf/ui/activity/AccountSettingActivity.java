/*
 * Shows the account settings screen, with a phone-binding row and a password row, both driven by
 * the user held in AMTApplication. initData registers the activity on RxBus and fills the rows.
 * When bus codes 25 and 9 arrive, their handlers re-read the user and refresh the phone row and
 * the password label. Clicks open BindPhoneActivity or PasswordActivity, the latter with a type
 * chosen by whether the user has a password. The presenter callbacks at the end are empty.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.widget.PublicTitle;

/**
 * 账号设置
 */

public class AccountSettingActivity extends BaseActivity2 {

    PublicTitle titleBar;

    RelativeLayout phoneLayout;
    TextView phoneText, phoneNameText;

    RelativeLayout passwordLayout;
    TextView passwordNameText;

    /**
     * Re-read from AMTApplication in initData and in both bus handlers, so onClick uses the most
     * recent copy.
     */
    private UserInfo userInfo;

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_setting;
    }

    @Override
    public void onClick(View view, Object data) {
        int id = view.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.phone_rl) {
            //手机号绑定
            Intent intent = new Intent(AccountSettingActivity.this, BindPhoneActivity.class);
            intent.putExtra("type", 0);
            startActivity(intent);
        } else if (id == R.id.pwd_rl) {
            //修改密码
            Intent intent = new Intent(AccountSettingActivity.this, PasswordActivity.class);
            // An existing password sends type 2, and an empty or missing one sends type 3,
            // matching the label choice in initData.
            if (!TextUtils.isEmpty(userInfo.getPassword())) {
                intent.putExtra("type", 2);
            } else {
                intent.putExtra("type", 3);
            }
            startActivity(intent);

        }
    }

    @Override
    public void showLoading(String tag) {

    }

    @Override
    public void initData() {
        // Registration here pairs with the unregister in onDestroy; until it runs, the phone and
        // pwd handlers receive nothing.
        RxBus.getDefault().register(this);

        userInfo = AMTApplication.getUserInfo();
        if (TextUtils.isEmpty(userInfo.getPassword())) {
            passwordNameText.setText(R.string.setting_modifpassword2);
        } else {
            passwordNameText.setText(R.string.setting_modifpassword);
        }

        // The password row is shown only once a mobile number is bound; with no number, the phone
        // text is cleared and the row hidden.
        if (!TextUtils.isEmpty(userInfo.getMobile())) {//手机号绑定
            phoneText.setText(userInfo.getMobile());
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            phoneText.setText("");
            passwordLayout.setVisibility(View.GONE);
        }
        phoneNameText.setText(R.string.setting_bind);

    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(phoneLayout, this);
        ViewClickUtils.setOnClick(passwordLayout, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = (PublicTitle) findViewById(R.id.public_title_fl);
        phoneLayout = (RelativeLayout) findViewById(R.id.phone_rl);
        phoneText = (TextView) findViewById(R.id.phone_tv);
        phoneNameText = (TextView) findViewById(R.id.phone_name_tv);
        passwordLayout = (RelativeLayout) findViewById(R.id.pwd_rl);
        passwordNameText = (TextView) findViewById(R.id.pwd_name);
        titleBar.setTitleTv("账号设置");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for bus code 25 and repeats the phone part of initData, leaving the
     * row's name label as it is.
     */
    @RxSubscribe(code = 25, observeOnThread = EventThread.MAIN)
    public void phone(String params) {
        userInfo = AMTApplication.getUserInfo();
        if (!TextUtils.isEmpty(userInfo.getMobile())) {//手机号绑定
            phoneText.setText(userInfo.getMobile());
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            phoneText.setText("");
            passwordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread for bus code 9 and repeats the password-label choice from initData.
     */
    @RxSubscribe(code = 9, observeOnThread = EventThread.MAIN)
    public void pwd(String params) {
        userInfo = AMTApplication.getUserInfo();
        if (TextUtils.isEmpty(userInfo.getPassword())) {
            passwordNameText.setText(R.string.setting_modifpassword2);
        } else {
            passwordNameText.setText(R.string.setting_modifpassword);
        }

    }

    @Override
    public void onError(String tag, String resultCode, String errorMessage) {

    }

    @Override
    public void hideLoading(String tag) {

    }

    @Override
    public void onSuccess(String tag, Object data) {

    }
}

/*
 * A screen with a number field and a code field, backed by two presenters that share this activity
 * as their view; onSuccess tells their results apart by tag. Getting a code and confirming both
 * pass the same number check, and confirming also needs a non-empty code. On a bind success, the
 * number from the returned UserInfo replaces the one in the stored user before the bus event, so
 * the stored user already holds the new number when 25 is posted.
 */
package com.brarolia.wshypf.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.presenter.BindPhonePresenter;
import com.brarolia.wshypf.presenter.SmsCodePresenter;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.utils.ClipboardUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;

/**
 * 绑定手机号: binds a number, proven by an SMS code, to the logged-in user; then RxBus 25.
 */
public class BindPhoneActivity extends BaseActivity {

    PublicTitle titleBar;
    EditText mobileEt, codeEt;
    TextView getCodeTv, sureTv;

    /**
     * These tags route the two presenters' results in onSuccess.
     */
    private final String smsCodeTag = "smsCode";
    private final String bindTag = "bindPhone";
    private SmsCodePresenter smsCodePresenter;
    private BindPhonePresenter bindPhonePresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        mobileEt = findViewById(R.id.mobile_et);
        codeEt = findViewById(R.id.code_et);
        getCodeTv = findViewById(R.id.get_code_tv);
        sureTv = findViewById(R.id.sure_tv);
    }

    @Override
    public void initData() {
        titleBar.setTitleTv("绑定手机号");
        smsCodePresenter = new SmsCodePresenter(smsCodeTag, this);
        bindPhonePresenter = new BindPhonePresenter(bindTag, this);
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(getCodeTv, this);
        ViewClickUtils.setOnClick(sureTv, this);
    }

    @Override
    public void onClick(View v, Object data) {
        // Read on every click, including the back arrow, before the clicked view is known.
        String mobile = mobileEt.getText().toString();
        // The back arrow is checked first, so leaving never needs a valid number.
        if (v.getId() == R.id.public_title_left) {
            finish();
        } else if (!ClipboardUtils.isMobile(mobile)) {
            // Any click other than back stops here if the number is invalid, for both buttons.
            ToastUtils.show("请输入正确的手机号");
        } else if (v.getId() == R.id.get_code_tv) {
            smsCodePresenter.sendCode(mobile);
        } else if (v.getId() == R.id.sure_tv) {
            if (TextUtils.isEmpty(codeEt.getText())) {
                ToastUtils.show("请输入验证码");
                return;
            }
            // The code is sent as typed, without trimming.
            bindPhonePresenter.bindPhone(mobile, codeEt.getText().toString());
        }
    }

    @Override
    public void showLoading(String tag) {
        showLoadingDialog(R.string.loading_hint, true);
    }

    @Override
    public void hideLoading(String tag) {
        dismissLoadingDialog();
    }

    @Override
    public void onError(String tag, String code, String msg) {
        // Errors from either request are shown as the message text passed in.
        ToastUtils.show(msg);
    }

    @Override
    public void onSuccess(String tag, Object data) {
        if (TextUtils.equals(smsCodeTag, tag)) {
            ToastUtils.show("验证码已发送");
            // Only the label changes; the button stays clickable for another request.
            getCodeTv.setText("重新发送");
        } else if (TextUtils.equals(bindTag, tag)) {
            UserInfo userInfo = AMTApplication.getUserInfo();
            // data is cast to UserInfo, and only its mobile is copied; the rest of the stored user
            // is kept.
            userInfo.setMobile(((UserInfo) data).getMobile());
            AMTApplication.setUserInfo(userInfo);
            // The payload is an empty string; only the code carries meaning.
            RxBus.getDefault().post(25, "");
            ToastUtils.show("绑定成功");
            finish();
        }
    }
}

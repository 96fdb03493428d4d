/*
 * One screen serves three password flows. In flow 1 the number is typed; in the others it is
 * filled from the stored user and locked. Sending a code checks the number first. Confirming
 * checks that a code was entered and that the password passes ClipboardUtils.isPassword, then
 * sends the number, the code and the MD5 of the password. The hash is kept in a field so that a
 * success can store that same value in the user.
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
import com.brarolia.wshypf.presenter.PasswordPresenter;
import com.brarolia.wshypf.presenter.SmsCodePresenter;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.utils.ClipboardUtils;
import com.brarolia.wshypf.utils.Md5Utils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;

/**
 * 密码: "type" 1 forgot (any number), 2 change, 3 set (the logged-in user's number). The number is proven
 * by an SMS code; after 2 and 3 the user's password is updated and RxBus 9 posted.
 */
public class PasswordActivity extends BaseActivity {

    PublicTitle titleBar;
    EditText mobileEt, codeEt, passwordEt;
    TextView getCodeTv, sureTv;

    /**
     * From the "type" extra, default 1; any value other than 1 takes the logged-in path.
     */
    private int type;
    /**
     * The MD5 sent in the latest request, reused by onSuccess.
     */
    private String password;
    private final String smsCodeTag = "smsCode";
    private final String passwordTag = "password";
    private SmsCodePresenter smsCodePresenter;
    private PasswordPresenter passwordPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        mobileEt = findViewById(R.id.mobile_et);
        codeEt = findViewById(R.id.code_et);
        passwordEt = findViewById(R.id.password_et);
        getCodeTv = findViewById(R.id.get_code_tv);
        sureTv = findViewById(R.id.sure_tv);
    }

    @Override
    public void initData() {
        smsCodePresenter = new SmsCodePresenter(smsCodeTag, this);
        passwordPresenter = new PasswordPresenter(passwordTag, this);
        type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            titleBar.setTitleTv("忘记密码");
        } else {
            // Type 2 gets setting_modifpassword; 3 and any other value besides 1 get
            // setting_modifpassword2.
            titleBar.setTitleTv(getString(type == 2 ? R.string.setting_modifpassword : R.string.setting_modifpassword2));
            // Requires a logged-in user, because getUserInfo() is dereferenced here.
            mobileEt.setText(AMTApplication.getUserInfo().getMobile());
            mobileEt.setEnabled(false);
        }
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(getCodeTv, this);
        ViewClickUtils.setOnClick(sureTv, this);
    }

    @Override
    public void onClick(View v, Object data) {
        String mobile = mobileEt.getText().toString();
        // The back arrow is checked first, so leaving needs no valid input.
        if (v.getId() == R.id.public_title_left) {
            finish();
        } else if (v.getId() == R.id.get_code_tv) {
            // Only the code request checks the number; confirming sends whatever the number field
            // holds.
            if (!ClipboardUtils.isMobile(mobile)) {
                ToastUtils.show("请输入正确的手机号");
                return;
            }
            smsCodePresenter.sendCode(mobile);
        } else if (v.getId() == R.id.sure_tv) {
            // The code is checked before the password, so with both empty the code message shows.
            if (TextUtils.isEmpty(codeEt.getText())) {
                ToastUtils.show("请输入验证码");
                return;
            }
            if (!ClipboardUtils.isPassword(passwordEt.getText().toString())) {
                ToastUtils.show("请输入6-20位密码");
                return;
            }
            // Only the hash is sent and later stored; the plain text is read from the field again
            // here.
            password = Md5Utils.md5(passwordEt.getText().toString());
            passwordPresenter.setPassword(mobile, codeEt.getText().toString(), password);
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
        ToastUtils.show(msg);
    }

    @Override
    public void onSuccess(String tag, Object data) {
        // The tags route each presenter's result.
        if (TextUtils.equals(smsCodeTag, tag)) {
            ToastUtils.show("验证码已发送");
            getCodeTv.setText("重新发送");
        } else if (TextUtils.equals(passwordTag, tag)) {
            // Flow 1 leaves the stored user alone and posts nothing, since any number can be used
            // there.
            if (type != 1) {
                UserInfo userInfo = AMTApplication.getUserInfo();
                userInfo.setPassword(password);
                AMTApplication.setUserInfo(userInfo);
                // Posted after the new hash is stored in the user.
                RxBus.getDefault().post(9, "");
            }
            ToastUtils.show("密码设置成功");
            finish();
        }
    }
}

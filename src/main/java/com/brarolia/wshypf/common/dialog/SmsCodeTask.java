/*
 * Drives an SMS login in two requests through one dialog. smsCodePresenter and loginPresenter
 * share this view and are told apart by their tags in onSuccess. A sent code shows the dialog, and
 * a login answer stores the session and leaves for the main screen. prepare must run before
 * execute or any click, since it creates the presenters and views that both use.
 */
package com.brarolia.wshypf.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.common.base.BaseView;
import com.brarolia.wshypf.data.user.UserManager;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.presenter.LoginPresenter;
import com.brarolia.wshypf.presenter.SmsCodePresenter;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.ui.activity.MainActivity;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * SMS code login: {@link #prepare()} builds the dialog, {@link #execute()} sends the code to the number
 * (shown as typed, sent without spaces) and opens the dialog once it is sent. The entered code logs in
 * (binding the third-party openId when isBind); then the session is saved as every login does, RxBus
 * {@code busCode} carries the user, and the main screen replaces the caller. Loading goes to the caller.
 */
public class SmsCodeTask extends Dialog implements BaseView, DialogClickListener {

    private final Activity activity;
    private final int busCode;
    private final String mobile;
    private final String openId;
    private final String headImg;
    private final String nickName;
    private final boolean isBind;
    /**
     * The tags route presenter callbacks: smsCodeTag to showing the dialog, loginTag to saving the
     * session.
     */
    private final String smsCodeTag = "smsCode";
    private final String loginTag = "smsLogin";
    private SmsCodePresenter smsCodePresenter;
    private LoginPresenter loginPresenter;
    private EditText codeEt;

    public SmsCodeTask(Activity activity, int busCode, String mobile, String openId, String headImg, String nickName, boolean isBind) {
        super(activity);
        this.activity = activity;
        this.busCode = busCode;
        this.mobile = mobile;
        this.openId = openId;
        this.headImg = headImg;
        this.nickName = nickName;
        this.isBind = isBind;
    }

    /**
     * requestWindowFeature has to come before setContentView on Android. This method builds the
     * dialog without showing it.
     */
    public void prepare() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sms_code);
        ((TextView) findViewById(R.id.sms_code_title_tv)).setText("验证码已发送至 " + mobile);
        TextView sureTv = findViewById(R.id.sure_tv);
        sureTv.setText(isBind ? "绑定并登录" : "登录");
        codeEt = findViewById(R.id.code_et);
        ViewClickUtils.setOnClick(findViewById(R.id.get_code_tv), this);
        ViewClickUtils.setOnClick(sureTv, this);
        smsCodePresenter = new SmsCodePresenter(smsCodeTag, this);
        loginPresenter = new LoginPresenter(loginTag, this);
    }

    public void execute() {
        // Spaces are stripped only for the request, so "123 4567" is sent as "1234567" while the
        // title keeps the typed form.
        smsCodePresenter.sendCode(mobile.replaceAll(" ", ""));
    }

    @Override
    public void onClick(View v, Object data) {
        if (v.getId() == R.id.get_code_tv) {
            execute();
        } else if (v.getId() == R.id.sure_tv) {
            // An empty code stops here with a toast and sends no request; the code's length is not
            // checked.
            if (TextUtils.isEmpty(codeEt.getText())) {
                ToastUtils.show("请输入验证码");
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("type", "1");
            map.put("phone", mobile.replaceAll(" ", ""));
            map.put("code", codeEt.getText().toString());
            // The third-party fields are sent only when binding; otherwise this is a plain phone
            // login.
            if (isBind) {
                map.put("openid", openId);
                map.put("head_img", headImg);
                map.put("nickname", nickName);
            }
            loginPresenter.login(map);
        }
    }

    @Override
    public void showLoading(String tag) {
        // Loading is shown on the caller only when it implements BaseView; otherwise no loading is
        // shown.
        if (activity instanceof BaseView) {
            ((BaseView) activity).showLoading(tag);
        }
    }

    @Override
    public void hideLoading(String tag) {
        if (activity instanceof BaseView) {
            ((BaseView) activity).hideLoading(tag);
        }
    }

    @Override
    public void onError(String tag, String code, String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void onSuccess(String tag, Object data) {
        // Answers that arrive after the caller has started finishing are dropped, so no dialog
        // appears and no navigation happens.
        if (activity.isFinishing()) {
            return;
        }
        if (TextUtils.equals(smsCodeTag, tag)) {
            ToastUtils.show("验证码已发送");
            // The dialog first appears only after the code is sent; a failed send only toasts and
            // leaves it hidden.
            show();
        } else if (TextUtils.equals(loginTag, tag)) {
            UserInfo userInfo = (UserInfo) data;
            // The token is stored first because HttpHelper reads KEY_TOKEN for the header of every
            // later request.
            SpUtils.put("KEY_TOKEN", userInfo.getToken());
            AMTApplication.setUserInfo(userInfo);
            // UserManager.save puts this account at the head of the saved accounts, replacing any
            // entry with the same user id.
            UserManager.getInstance().save(userInfo);
            SpUtils.put("KEY_IS_VIP", userInfo.getIs_vip());
            SpUtils.put("KEY_IS_LOGIN", true);
            SpUtils.put("KEY_LOGIN_USERID", userInfo.getUserId());
            // The dialog is closed before the main screen starts, so it is not left on the
            // caller's window.
            dismiss();
            IntentUtils.startActivity(activity, MainActivity.class, true);
            RxBus.getDefault().post(14, "");
            RxBus.getDefault().post(busCode, userInfo);
        }
    }
}

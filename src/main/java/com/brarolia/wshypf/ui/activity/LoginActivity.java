/*
 * Login screen offering WeChat sign-in through ShareSDK or a switch to AccountActivity, gated by
 * an agreement checkbox whose text links to two WebViewActivity2 pages. A completed authorisation
 * lands in thirdLoginListener, which turns the platform profile into a LoginPresenter request. The
 * presenter's result comes back in onSuccess, which saves the token and user, sets a push alias,
 * binds push and then moves on. The next screen depends on the "isSplash" extra read in initData:
 * UserDetailActivity for the passed userId, or MainActivity otherwise. A failed login clears the
 * stored login state.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.data.user.UserManager;
import com.brarolia.wshypf.share.ShareLoginHelper;
import com.brarolia.wshypf.share.ShareLoginListener;
import com.brarolia.wshypf.presenter.BindJpushPresenter;
import com.brarolia.wshypf.presenter.LoginPresenter;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.utils.AppManager;
import com.brarolia.wshypf.utils.AppUtils;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.ui.widget.ClickableMovementMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity2 {
    /**
     * Forwarded to UserDetailActivity only when the screen was opened with isSplash true.
     */
    String userId;
    private TextView accountLoginTv, wxLoginTv, hintTv;
    private LinearLayout hintLayout;
    private ShareLoginHelper thirdLoginHelper;
    private ImageView checkIv, bgIv;
    /**
     * Filled from the authorised platform's stored profile in onComplete and sent with the login
     * request.
     */
    private String wxNickname, wxAvatarUrl, wxUnionId, wxGender;
    RelativeLayout rootLayout;

    LoginPresenter loginPresenter;
    String loginTag = "login";

    BindJpushPresenter jpushBindPresenter;
    String bindJpushTag = "bindJpush";


    /**
     * Toggled by the checkbox and by its hint row; WeChat login is refused while it is false.
     */
    boolean agreed = false;
    boolean fromSplash = false;
    ShareLoginListener thirdLoginListener = new ShareLoginListener() {

        // Both failure callbacks only close the loading dialog that onClick opened; no login
        // request is sent.
        @Override
        public boolean onError() {
            dismissLoadingDialog();
            return false;
        }

        @Override
        public boolean onCancel() {
            dismissLoadingDialog();
            return false;
        }

        @Override
        public boolean onComplete(String platformName, HashMap<String, Object> objectHashMap) {
            Platform platform = ShareSDK.getPlatform(platformName);
            if (platform != null) {
                // Appending "" turns a missing value into the text "null". QQ maps "0" to "1" and
                // anything else to "0". Other platforms map "2" to "0" and anything else, "null"
                // included, to "1".
                String gender = platform.getDb().get("gender") + "";
                if ("QQ".equals(platformName)) {
                    gender = TextUtils.equals("0", gender) ? "1" : "0";
                } else {
                    gender = TextUtils.equals("2", gender) ? "0" : "1";
                }
                wxGender = gender;
                // Nickname and icon get the same treatment, so a missing value is sent as the text
                // "null".
                wxNickname = "" + platform.getDb().get("nickname");
                wxAvatarUrl = "" + platform.getDb().get("icon");
                wxUnionId = platform.getDb().get("unionid");

                // Created on the first completed authorisation and reused for later attempts.
                if (loginPresenter == null) {
                    loginPresenter = new LoginPresenter(loginTag, LoginActivity.this);
                }
                Map<String, String> map = new HashMap<>();
                // The request carries type "3" together with the platform's unionid, nickname and
                // avatar address.
                map.put("type", "3");
                map.put("unionid", wxUnionId);
                map.put("nickname", wxNickname);
                map.put("head_img", wxAvatarUrl);
                loginPresenter.login(map);
            }
            return false;
        }
    };

    /**
     * A new helper is built for each attempt, and its outcome arrives in thirdLoginListener.
     */
    private void startThirdLogin(String name) {
        thirdLoginHelper = new ShareLoginHelper();
        thirdLoginHelper.setPlatform(name);
        thirdLoginHelper.setListener(thirdLoginListener);
        thirdLoginHelper.authorize(this);
    }

    /**
     * Makes two fixed character ranges clickable: 2 to 8 opens WebViewActivity2 with type 1, and 9
     * to the end opens it with type 2. The offsets are tied to the text of
     * login_registration_agreement, so changing that string means moving them. A text shorter than
     * 9 characters makes setSpan throw.
     */
    private void setAgreementText(String agreementText) {
        Spannable spanableInfo = new SpannableString(agreementText);
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_0173ff));
                ds.setUnderlineText(false);  //设置不显示下划线
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity2.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        }, 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_0173ff));
                ds.setUnderlineText(false);  //设置不显示下划线
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity2.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        }, 9, agreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintTv.setText(spanableInfo);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v, Object obj) {
        switch (v.getId()) {
            case R.id.wx_login:
                // The agreement is checked before the WeChat app is looked for, and the loading
                // dialog opens only once both checks pass; the listener or hideLoading closes it.
                if (!agreed) {
                    ToastUtils.show("请勾选同意《用户协议》和《隐私政策》");
                    return;
                }
                if (!AppUtils.isWxInstalled(this)) {
                    ToastUtils.show(R.string.install_wx_hint);
                    return;
                }
                showLoadingDialog(R.string.loading_hint, true);
                startThirdLogin(Wechat.NAME);
                break;
            case R.id.account_login:
                IntentUtils.startActivity(this, AccountActivity.class, false);
                break;
            case R.id.check_iv:
                // The icon is first set to the state being switched to, then the flag flips; the
                // hint row below does exactly the same.
                if (agreed) {
                    checkIv.setImageResource(R.mipmap.check_normal);
                } else {
                    checkIv.setImageResource(R.mipmap.check_pressed);
                }
                agreed = !agreed;
                break;
            case R.id.hint_ll:
                if (agreed) {
                    checkIv.setImageResource(R.mipmap.check_normal);
                } else {
                    checkIv.setImageResource(R.mipmap.check_pressed);
                }
                agreed = !agreed;
                break;
        }

    }

    @Override
    public void showLoading(String tag) {
        showLoadingDialog(R.string.loading_hint, true);
    }

    @Override
    public void onError(String tag, String code, String errMsg) {
        // Clears the stored login when the login request fails or when any request returns code
        // "-2"; other errors, such as from push binding, show nothing.
        if (TextUtils.equals("-2", code) || TextUtils.equals(loginTag, tag)) {
            ToastUtils.show(errMsg);
            SpUtils.put("KEY_IS_LOGIN", false);
            SpUtils.put("KEY_LOGIN_USERID", "0");
            AMTApplication.setUserInfo(null);
        }
    }

    @Override
    public void hideLoading(String tag) {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(String tag, Object obj) {
        if (TextUtils.equals(tag, loginTag)) {
            UserInfo userInfo = (UserInfo) obj;
            // The token, the cached user and the UserManager copy are all saved before anything is
            // posted on the bus or bound.
            SpUtils.put("KEY_TOKEN", userInfo.getToken());
            AMTApplication.setUserInfo(userInfo);
            UserManager.getInstance().save(userInfo);
            String alias = (String) SpUtils.get("KEY_ALIAS", "");
            // The alias is set only when none is stored yet, so an alias that already exists is
            // kept.
            if (TextUtils.isEmpty(alias)) {
                SpUtils.put("KEY_ALIAS", userInfo.getUserId());
                JPushInterface.setAlias(this, 1, userInfo.getUserId());
            }
            SpUtils.put("KEY_IS_VIP", userInfo.getIs_vip());
            SpUtils.put("KEY_IS_LOGIN", true);
            SpUtils.put("KEY_LOGIN_USERID", userInfo.getUserId());
            RxBus.getDefault().post(14, "");
            //绑定Jpush
            jpushBindPresenter = new BindJpushPresenter(bindJpushTag, this);
            jpushBindPresenter.bindJpush();

            ToastUtils.showWithIcon("登录成功", R.mipmap.login_success_icon, 34);
            // Opened from the splash screen, the user goes to UserDetailActivity with the userId
            // and isSplash extras; otherwise the user goes to MainActivity.
            if (fromSplash) {
                Intent intent = new Intent(this, UserDetailActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("isSplash", true);
                startActivity(intent);
            } else {
                IntentUtils.startActivity(this, MainActivity.class, true);
            }
        }
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        fromSplash = intent.getBooleanExtra("isSplash", false);
    }

    /**
     * Left empty because initView already attaches all the click listeners.
     */
    @Override
    public void initListener() {

    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        accountLoginTv = findViewById(R.id.account_login);
        wxLoginTv = findViewById(R.id.wx_login);
        hintTv = findViewById(R.id.hint);
        checkIv = findViewById(R.id.check_iv);
        hintLayout = findViewById(R.id.hint_ll);
        rootLayout = findViewById(R.id.rl);
        bgIv = findViewById(R.id.bg_iv);
        ShapeUtils.setRoundBackground(wxLoginTv, 0, 0, 35, R.color.color_10bf02);

        ViewClickUtils.setOnClick(wxLoginTv, this);
        ViewClickUtils.setOnClick(accountLoginTv, this);
        ViewClickUtils.setOnClick(checkIv, this);
        ViewClickUtils.setOnClick(hintLayout, this);

        // ClickableMovementMethod lets the spans receive taps, and the transparent highlight keeps
        // tapped text from showing a coloured background.
        hintTv.setMovementMethod(new ClickableMovementMethod());
        hintTv.setHighlightColor(getResources().getColor(android.R.color.transparent));

        setAgreementText(getString(R.string.login_registration_agreement));
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen and then every activity that AppManager tracks.
        super.onBackPressed();
        AppManager.getInstance().finishAll();
    }

}

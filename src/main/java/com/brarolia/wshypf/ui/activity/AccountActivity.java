/*
 * Runs the phone-and-password login screen and a third-party login path, and on success stores the
 * returned user and moves to MainActivity. initView binds the views, wires the input listeners and
 * the agreement text, and registers the activity on RxBus; onDestroy unregisters it. Text changes
 * in the two fields drive the login button's enabled state. A click on the button sends an
 * MD5-hashed password through LoginPresenter, which reports back through showLoading, onSuccess,
 * onError and hideLoading. The agreed flag, toggled by the checkbox or its row, must be true
 * before a password login is sent.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.share.ShareLoginHelper;
import com.brarolia.wshypf.share.ShareLoginListener;
import com.brarolia.wshypf.http.RxHttpTransformer;
import com.brarolia.wshypf.presenter.BindJpushPresenter;
import com.brarolia.wshypf.presenter.LoginPresenter;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.common.dialog.CopyWxDialog;
import com.brarolia.wshypf.data.user.UserManager;
import com.brarolia.wshypf.utils.ClipboardUtils;
import com.brarolia.wshypf.utils.InputFilterUtils;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.Md5Utils;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.brarolia.wshypf.ui.widget.ClickableMovementMethod;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

//登录页
public class AccountActivity extends BaseActivity2 {

    ImageView backIv;
    EditText mobileEt;
    EditText passwordEt;
    TextView forgotPasswordTv;//忘记密码
    TextView loginTv;

    /**
     * A new helper is created on each shareLogin call, replacing any earlier one.
     */
    private ShareLoginHelper shareLoginHelper;

    ImageView clearIv;
    TextView agreementTv;
    ImageView checkIv;
    LinearLayout agreementLl;

    LoginPresenter loginPresenter;
    /**
     * Tag handed to LoginPresenter; onSuccess acts only on results carrying this tag, so results
     * tagged bindJpushTag are ignored there.
     */
    String loginTag = "login";

    BindJpushPresenter bindJpushPresenter;
    String bindJpushTag = "bindJpush";

    /**
     * Phone number with spaces stripped, saved at the moment of a password login so onSuccess can
     * store it with the user; the third-party path does not set it.
     */
    String mobile;
    /**
     * Starts false for each new activity, is toggled by both check_iv and the agreement row, and
     * is checked before a password login is sent.
     */
    boolean agreed = false;

    /**
     * Starts authorization on the named platform; the outcome arrives through shareLoginListener.
     */
    private void shareLogin(String shareType) {
        shareLoginHelper = new ShareLoginHelper();
        shareLoginHelper.setPlatform(shareType);
        shareLoginHelper.setListener(shareLoginListener);
        shareLoginHelper.authorize(this);
    }

    private void setAgreementSpan(String string) {
        SpannableString spannableString = new SpannableString(string);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AccountActivity.this, WebViewActivity2.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drawn in the link colour without the default underline; the second span repeats
                // the same styling.
                ds.setColor(getResources().getColor(R.color.color_0173ff));
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        };
        // Characters 2 through 7 open the page with type 1, and character 9 to the end opens type
        // 2, so the agreement string resource must keep that layout; a string shorter than 9
        // characters makes setSpan throw.
        spannableString.setSpan(clickableSpan1, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AccountActivity.this, WebViewActivity2.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_0173ff));
                // 去掉下划线
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan2, 9, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTv.setText(spannableString);
    }

    public void initInputListeners() {
        char[] inputLimit = getString(R.string.password_limit).toCharArray();//密码输入内容限制
        InputFilterUtils.setInputFilter(passwordEt, 12, inputLimit, 1, true);
        // Regroups the phone number into 3-4-4 digits separated by spaces. For example, typing the
        // fourth digit of 1381 turns it into "138 1", and typing the ninth character of "138
        // 12345" gives "138 1234 5". Only single-character inserts (count 1) and deletions (count
        // 0) are regrouped, so a paste of several characters is left as typed.
        mobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.toString().length();
                // Deleting the digit after a space leaves a trailing space: "138 " has length 4
                // and becomes "138", so the next backspace removes a digit rather than the space.
                if (count == 0) { //如果删除了字符
                    if (length == 4) { //当字符的长度等于4 的时候
                        // setText re-enters this watcher, but the nested call sees count equal to
                        // the whole new text's length (3, 5, 8 or 10), so neither branch fires
                        // again.
                        mobileEt.setText(s.subSequence(0, 3));//设置文本框中的内容为你已经输入的字符串中的前3位
                    }
                    if (length == 9) { //当长度为9的时候
                        mobileEt.setText(s.subSequence(0, 8));//设置文本框中的内容为你已经输入的字符串中的前8位
                    }
                }
                if (count == 1) { //当输入一个字符的时候
                    if (length == 4) { ///当字符的长度等4 的时候
                        String trim = s.subSequence(0, 3).toString(); //将你输入的字符串中的前3位赋值给trim字符串
                        String trim1 = s.subSequence(3, length).toString();////将你输入的字符串中的从第4位开始到字符串的末尾赋值给trim1字符串
                        mobileEt.setText((trim + " " + trim1)); //重新排列，并添加空格
                    }
                    if (length == 9) { //当字符的长度等9 的时候
                        String trim = s.subSequence(0, 8).toString(); //将你输入的字符串中的前8位赋值给trim字符串
                        String trim1 = s.subSequence(8, length).toString(); //将你输入的字符串中的从第9位开始到字符串的末尾赋值给trim1字符串
                        mobileEt.setText((trim + " " + trim1)); //重新排列，并添加空格
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including the rewrites above, moves the cursor to the end of the
                // text.
                mobileEt.setSelection(mobileEt.getText().toString().length());//设置光标的位置
            }
        });
        // RxBinding's textChanges emits the field's current text on subscribe and then each
        // change; each of the three chains below subscribes separately and ends at
        // ActivityEvent.DESTROY.
        Observable<CharSequence> mobileObservable = RxTextView.textChanges(mobileEt);
        Observable<CharSequence> passwordObservable = RxTextView.textChanges(passwordEt);

        mobileObservable
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence mobile) {
                        // The clear button is shown only while the field holds text.
                        if (mobile.length() > 0) {
                            mobileEt.getPaint().setFakeBoldText(true);
                            clearIv.setVisibility(View.VISIBLE);
                        } else {
                            mobileEt.getPaint().setFakeBoldText(false);
                            clearIv.setVisibility(View.GONE);
                        }
                    }
                });

        passwordObservable
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence password) {
                        if (password.length() > 0) {
                            passwordEt.getPaint().setFakeBoldText(true);
                        } else {
                            passwordEt.getPaint().setFakeBoldText(false);
                        }
                    }
                });


        // Emits only after both fields have emitted, which happens at once because textChanges
        // starts with the initial text. Spaces are stripped before the phone check, so the
        // formatted "138 1234 5678" is tested as 13812345678.
        Observable.combineLatest(mobileObservable, passwordObservable,
                new BiFunction<CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean apply(CharSequence mobile, CharSequence password) {
                        return ClipboardUtils.isMobile(mobile.toString().replaceAll(" ", ""))
                                && ClipboardUtils.isPassword(password.toString());
                    }
                }
        )
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(new RxHttpTransformer<Boolean>())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean canLogin) {
                        // The button's enabled state and its background colour both follow the
                        // validity result; initView applies the disabled look before the first
                        // result.
                        if (canLogin) {
                            loginTv.setEnabled(true);
                            ShapeUtils.setRoundBackground(loginTv, 0.0F, 0, 50, R.color.color_1d1d1d);
                        } else {
                            loginTv.setEnabled(false);
                            ShapeUtils.setRoundBackground(loginTv, 0.0F, 0, 50, R.color.color_501d1d1d);
                        }
                    }
                });

    }

    /**
     * Kept so that showCommonDialog can skip opening a second dialog while one is showing.
     */
    private ConfirmDialog confirmDialog;
    private String nickname, icon, unionId, gender;

    ShareLoginListener shareLoginListener = new ShareLoginListener() {

        @Override
        public boolean onComplete(String platform, HashMap<String, Object> res) {
            // If getPlatform returns null, no login request is made.
            Platform plat = ShareSDK.getPlatform(platform);
            if (plat != null) {
                // Prefixing with "" turns a missing value into the text "null". For QQ, any value
                // other than "0" maps to "0" and "0" maps to "1"; for other platforms, "2" maps to
                // "0" and everything else to "1". For example, a missing gender on QQ gives "0".
                String g = "" + plat.getDb().get("gender");
                if ("QQ".equals(platform) ? !TextUtils.equals("0", g) : TextUtils.equals("2", g)) {
                    g = "0";
                } else {
                    g = "1";
                }
                gender = g;
                nickname = plat.getDb().get("nickname") + "";// 昵称
                icon = plat.getDb().get("icon") + "";// 头像

                unionId = plat.getDb().get("unionid");
                if (loginPresenter == null) {
                    loginPresenter = new LoginPresenter(loginTag, AccountActivity.this);
                }
                // The third-party request carries type "3" and the union id as openid, unlike the
                // type "2" phone request in onClick.
                Map<String, String> map = new HashMap<>();
                map.put("type", "3");
                map.put("openid", unionId);
                loginPresenter.login(map);
            }
            return false;
        }

        @Override
        public boolean onError() {
            // Failure and cancel only close the loading dialog.
            dismissLoadingDialog();
            return false;
        }

        @Override
        public boolean onCancel() {
            dismissLoadingDialog();
            return false;
        }
    };

    /**
     * Returns early while a previous dialog is still showing, so repeated errors do not stack
     * dialogs; the code and data go to ConfirmDialog unchanged.
     */
    public void showCommonDialog(int code, String title, String lText, String rText, Object data) {
        if (confirmDialog != null && confirmDialog.isShowing()) return;
        confirmDialog = new ConfirmDialog(AccountActivity.this, code, title, lText, rText, true);
        confirmDialog.setData(data);
        confirmDialog.setStyle(0);
        confirmDialog.show();
    }

    @Override
    public void onClick(View view, Object data) {
        int id = view.getId();
        if (id == R.id.back_iv) {                                   //返回键
            finish();
        } else if (id == R.id.check_iv) {                           //是否勾选同意协议
            // The icon is set to the state being switched to before the flag flips; the agreement
            // row repeats the same toggle.
            if (agreed) {
                checkIv.setImageResource(R.mipmap.check_normal);
            } else {
                checkIv.setImageResource(R.mipmap.check_pressed);
            }
            agreed = !agreed;
        } else if (id == R.id.activity_login_agreement_ll) {        //是否勾选同意协议
            if (agreed) {
                checkIv.setImageResource(R.mipmap.check_normal);
            } else {
                checkIv.setImageResource(R.mipmap.check_pressed);
            }
            agreed = !agreed;
        } else if (id == R.id.activity_login_forgot_password_tv) {  //忘记密码
            Intent intent = new Intent(AccountActivity.this, PasswordActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        } else if (id == R.id.login_tv) {                           //登录
            // A password login needs the agreement box ticked first.
            if (!agreed) {
                ToastUtils.show("请勾选同意《用户协议》和《隐私政策》");
                return;
            }
            // The presenter is created lazily and shared with the third-party path, both using
            // loginTag.
            if (loginPresenter == null) {
                loginPresenter = new LoginPresenter(loginTag, AccountActivity.this);
            }
            mobile = mobileEt.getText().toString().replaceAll(" ", "");
            Map<String, String> map = new HashMap<>();
            map.put("type", "2");
            map.put("phone", mobile);
            // The password is sent as its MD5 hash, and the phone is sent without the spaces added
            // by the watcher.
            map.put("password", Md5Utils.md5(passwordEt.getText().toString()));
            loginPresenter.login(map);

        } else if (id == R.id.activity_login_clear_iv) {            //清空手机号
            // Clearing the text also fires the text observers, which hide the clear button and
            // disable login.
            mobileEt.setText("");
        }
    }

    @Override
    public void showLoading(String tag) {
        // Every tag shows the same dialog, and hideLoading closes it whatever the tag.
        showLoadingDialog(R.string.loading_hint, true);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registration lets copyWX receive bus events; onDestroy undoes it.
        RxBus.getDefault().register(this);
        backIv = (ImageView) findViewById(R.id.back_iv);
        mobileEt = (EditText) findViewById(R.id.activity_login_mobile_et);
        passwordEt = (EditText) findViewById(R.id.activity_login_password_et);
        forgotPasswordTv = (TextView) findViewById(R.id.activity_login_forgot_password_tv);
        loginTv = (TextView) findViewById(R.id.login_tv);
        checkIv = (ImageView) findViewById(R.id.check_iv);
        agreementLl = (LinearLayout) findViewById(R.id.activity_login_agreement_ll);
        clearIv = (ImageView) findViewById(R.id.activity_login_clear_iv);
        agreementTv = (TextView) findViewById(R.id.activity_login_agreement_tv);
        // The listeners need the views found above, since they dereference those fields.
        initInputListeners();
        agreementTv.setMovementMethod(new ClickableMovementMethod());
        agreementTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        setAgreementSpan(getString(R.string.login_registration_agreement));
        loginTv.setEnabled(false);
        ShapeUtils.setRoundBackground(loginTv, 0.0F, 0, 50, R.color.color_501d1d1d);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread for bus code 167, the same code that showCommonDialog passes to
     * ConfirmDialog for the unopened-account error.
     */
    @RxSubscribe(code = 167, observeOnThread = EventThread.MAIN)
    public void copyWX(String tag) {
        new CopyWxDialog(AccountActivity.this, 0).show();
    }

    @Override
    public void onError(String tag, String code, String msg) {
        // Error code "3009" gets a dialog offering contact with support; every other error is
        // shown as a toast of the server message.
        if (TextUtils.equals("3009", code)) {
            showCommonDialog(167, "你的账号未开通入驻\n请联系客服申请入驻", getString(R.string.dialog_cancel), "联系客服", "2");
        } else {
            ToastUtils.show(msg);
        }
    }

    @Override
    public void hideLoading(String tag) {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(String tag, Object obj) {
        // Skips all work once the activity is finishing, for example when a result arrives after
        // the finish() below.
        if (isFinishing()) return;
        if (TextUtils.equals(loginTag, tag)) {
            UserInfo userInfo = (UserInfo) obj;
            // Persists the session before navigating: first the token, then the mobile only when a
            // password login set it, then the user in AMTApplication and UserManager.
            SpUtils.put("KEY_TOKEN", userInfo.getToken());
            if (!TextUtils.isEmpty(mobile)) {
                SpUtils.put("KEY_MOBILE", mobile);
                userInfo.setMobile(mobile);
            }
            AMTApplication.setUserInfo(userInfo);
            UserManager.getInstance().save(userInfo);
            // The push alias is registered only when KEY_ALIAS is empty, and the user id is stored
            // under that key at the same time.
            String alias = (String) SpUtils.get("KEY_ALIAS", "");
            if (TextUtils.isEmpty(alias)) {
                SpUtils.put("KEY_ALIAS", userInfo.getUserId());
                JPushInterface.setAlias(this, 1, userInfo.getUserId());
            }
            SpUtils.put("KEY_IS_VIP", userInfo.getIs_vip());
            SpUtils.put("KEY_IS_LOGIN", true);
            SpUtils.put("KEY_LOGIN_USERID", userInfo.getUserId());
            IntentUtils.startActivity(this, MainActivity.class, true);
            RxBus.getDefault().post(14, "");
            // The bind request is started just before finish(); its results carry bindJpushTag and
            // are not handled by this method.
            bindJpushPresenter = new BindJpushPresenter(bindJpushTag, this);
            bindJpushPresenter.bindJpush();
            finish();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(backIv, this);//返回键
        ViewClickUtils.setOnClick(clearIv, this);//清除手机号
        ViewClickUtils.setOnClick(forgotPasswordTv, this);//忘记密码
        ViewClickUtils.setOnClick(loginTv, this);//登录
        ViewClickUtils.setOnClick(checkIv, this);//同意协议
        ViewClickUtils.setOnClick(agreementLl, this);//同意协议
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_login;
    }
}

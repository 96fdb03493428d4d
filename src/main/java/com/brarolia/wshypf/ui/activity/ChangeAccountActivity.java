/*
 * Lists the accounts stored by UserManager and lets the user pick one to log in as, add another,
 * or delete one. initView builds the adapter with the logged-in user id from SpUtils, and initData
 * then registers with RxBus and loads the list into that adapter. Picking a row sets selectedUser.
 * The confirm button then stores that user's token and sends a login request, whose result comes
 * back under loginTag through onSuccess or onError. Deleting goes through a confirm dialog and
 * ends in clear, which also logs out and opens LoginActivity when the deleted account was the
 * logged-in one.
 */
package com.brarolia.wshypf.ui.activity;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.data.user.UserManager;
import com.brarolia.wshypf.presenter.BindJpushPresenter;
import com.brarolia.wshypf.presenter.LoginPresenter;
import com.brarolia.wshypf.common.adapter.AccountAdapter;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.utils.DensityUtils;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.widget.PublicTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeAccountActivity extends BaseActivity2 {

    PublicTitle titleBar;
    RelativeLayout rlAddAccount;
    RecyclerView rvAccount;

    AccountAdapter adapter;
    List<UserInfo> accounts = new ArrayList<>();
    LoginPresenter loginPresenter;
    BindJpushPresenter jpushPresenter;

    String loginTag = "login";
    String bindTag = "bindJpush";

    /**
     * The row chosen for login. It stays null until a row is tapped and is reset when that account
     * is deleted.
     */
    private UserInfo selectedUser;
    private UserInfo deleteUser;

    @Override
    public void onClick(View v, Object obj) {
        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.public_title_right_tv) {
            if (selectedUser == null) {
                ToastUtils.show("请选择您要登录的账号");
                return;
            }
            // Compares with the stored login id (default "0"), so choosing the current account
            // again sends no request.
            if (TextUtils.equals(selectedUser.getUserId(), SpUtils.get("KEY_LOGIN_USERID", "0"))) {
                ToastUtils.show("当前账号已登录,请选择其他账号进行登录");
                return;
            }
            // The token is written before the presenter is built and login is called. onSuccess
            // later overwrites it with the token in the returned UserInfo.
            SpUtils.put("KEY_TOKEN", selectedUser.getToken());
            // Each confirm tap builds a new presenter, and all of them share loginTag.
            loginPresenter = new LoginPresenter(loginTag, this);
            Map<String, String> params = new HashMap<>();
            params.put("user_id", selectedUser.getUserId());
            loginPresenter.login(params);
        } else if (id == R.id.add_account_rl) {
            IntentUtils.startActivity(this, AccountActivity.class, false);
        } else if (id == R.id.account_rl) {
            selectedUser = (UserInfo) obj;
            // notifyDataSetChanged rebinds every row, so the adapter can apply the new selected
            // id.
            adapter.setSelectedId(selectedUser.getUserId());
            adapter.notifyDataSetChanged();
        } else if (id == R.id.clear_account_tv) {
            // The user is remembered now because clear() runs later, when the dialog posts code
            // 146, and reads deleteUser; the selected account stays as it was.
            deleteUser = (UserInfo) obj;
            showConfirmDialog(146, getString(R.string.clear_account_hint), getString(R.string.dialog_cancel), getString(R.string.clear_sure), "2");
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_account;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @RxSubscribe(code = 146, observeOnThread = EventThread.MAIN)
    public void clear(String where) {
        // Removes the account from UserManager and from the list the adapter shows. The list is
        // redrawn only in the else branch, because the other branch leaves the screen.
        UserManager.getInstance().delete(deleteUser.getUserId());
        accounts.remove(deleteUser);
        ToastUtils.showWithIcon("已删除", R.mipmap.login_success_icon, 34);
        // Deleting the logged-in account clears every stored login field, posts bus codes 23 and
        // 30, and replaces this screen with LoginActivity.
        if (TextUtils.equals(deleteUser.getUserId(), SpUtils.get("KEY_LOGIN_USERID", "0"))) {
            SpUtils.put("KEY_IS_LOGIN", false);
            SpUtils.put("KEY_TOKEN", "");
            AMTApplication.setUserInfo(null);
            SpUtils.put("KEY_LOGIN_USERID", "0");
            AMTApplication.setLogin(false);
            RxBus.getDefault().post(23, "");
            RxBus.getDefault().post(30, "");
            IntentUtils.startActivity(this, LoginActivity.class, true);
            finish();
        } else {
            adapter.notifyDataSetChanged();
        }
        // A deleted account can no longer be the one to log in to.
        if (selectedUser == deleteUser) {
            selectedUser = null;
        }
    }

    @Override
    public void onError(String tag, String code, String msg) {
        // Results that arrive after finish() are dropped, so no screen is started from a closing
        // activity.
        if (isFinishing()) {
            return;
        }
        // Any failure tagged loginTag, or error code "-2" from any request, clears the stored
        // login state and opens LoginActivity. All other errors are ignored.
        if (TextUtils.equals("-2", code) || TextUtils.equals(loginTag, tag)) {
            SpUtils.put("KEY_IS_LOGIN", false);
            AMTApplication.setUserInfo(null);
            SpUtils.put("KEY_LOGIN_USERID", "0");
            IntentUtils.startActivity(this, LoginActivity.class, true);
        }
    }

    @Override
    public void onSuccess(String tag, Object data) {
        if (isFinishing()) {
            return;
        }
        // For a login result, data is the returned UserInfo. Its token, VIP flag, login flag and
        // id replace the stored ones, and the user is saved to UserManager before MainActivity
        // opens.
        if (TextUtils.equals(loginTag, tag)) {
            UserInfo user = (UserInfo) data;
            SpUtils.put("KEY_TOKEN", user.getToken());
            AMTApplication.setUserInfo(user);
            UserManager.getInstance().save(user);
            // The push alias is set only when none is stored yet, so after a switch the alias
            // stays the first account's id.
            if (TextUtils.isEmpty((String) SpUtils.get("KEY_ALIAS", ""))) {
                SpUtils.put("KEY_ALIAS", user.getUserId());
                JPushInterface.setAlias(this, 1, user.getUserId());
            }
            // Binding runs under bindTag. onSuccess ignores it, and onError acts on it only for
            // code "-2".
            jpushPresenter = new BindJpushPresenter(bindTag, this);
            jpushPresenter.bindJpush();
            SpUtils.put("KEY_IS_VIP", user.getIs_vip());
            SpUtils.put("KEY_IS_LOGIN", true);
            SpUtils.put("KEY_LOGIN_USERID", user.getUserId());
            IntentUtils.startActivity(this, MainActivity.class, true);
            ToastUtils.showWithIcon("登录成功", R.mipmap.login_success_icon, 34);
        }
    }

    @Override
    public void showLoading(String tag) {

    }

    @Override
    public void hideLoading(String tag) {

    }

    @Override
    public void initData() {
        RxBus.getDefault().register(this);
        accounts = UserManager.getInstance().getAll();
        adapter.setData(accounts);
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(titleBar.getRightTv(), this);
        ViewClickUtils.setOnClick(rlAddAccount, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The adapter is created here, before initData fills it, and starts with the logged-in id.
        // initData relies on this order.
        adapter = new AccountAdapter(this, this, (String) SpUtils.get("KEY_LOGIN_USERID", "0"));
        titleBar = (PublicTitle) findViewById(R.id.public_title_fl);
        rlAddAccount = (RelativeLayout) findViewById(R.id.add_account_rl);
        rvAccount = (RecyclerView) findViewById(R.id.account_rv);
        titleBar.setRightText(0, "确定");
        titleBar.getRightTv().setTextColor(getResources().getColor(R.color.color_ffffff));
        titleBar.getRightTv().setPadding(DensityUtils.dp2px(16.0F), DensityUtils.dp2px(8.0F), DensityUtils.dp2px(16.0F), DensityUtils.dp2px(8.0F));
        titleBar.setTitleTv("切换账号");
        titleBar.hideDivider();
        ShapeUtils.setRoundBackground(titleBar.getRightTv(), 0.0f, 0, 4, R.color.color_f44c4c);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvAccount.setHasFixedSize(false);
        rvAccount.setLayoutManager(manager);
        rvAccount.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    private ConfirmDialog dialog;

    /**
     * Opens a new ConfirmDialog only when none is on screen. Here it carries bus code 146, the
     * code clear subscribes to.
     */
    public void showConfirmDialog(int busCode, String title, String cancel, String confirm, Object data) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ConfirmDialog(this, busCode, title, cancel, confirm, true);
            dialog.setData(data);
            dialog.setStyle(0);
            dialog.show();
        }
    }

}

/*
 * Runs the settings screen: it finds each row of a shared item layout, fills in the labels, cache
 * size and version, and sends row clicks to other screens or to flows that finish through RxBus
 * codes. Clearing the cache opens a confirm dialog built with code 24, which cleanCatch listens
 * on. Logout opens a dialog built with code 7, which loginOut listens on, and the presenter then
 * reports back to onSuccess. The update check goes from UpdatePresenter to onSuccess, then to a
 * permission request under code 141 and, if that is refused, a dialog under code 140. initData and
 * initListener use the views that initView finds, so initView must run first, and the RxBus
 * registration made in initData is undone in onDestroy.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.bean.VersionInfo;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.presenter.LogoutPresenter;
import com.brarolia.wshypf.presenter.UpdatePresenter;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.CollectMoreDialog;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.common.dialog.UpdateDialog;
import com.brarolia.wshypf.utils.CacheUtil;
import com.brarolia.wshypf.utils.AppUtils;
import com.brarolia.wshypf.utils.DensityUtils;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.PermissionUtils;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.update.AppUpdater;

/*
* 设置
* */
public class SettingActivity extends BaseActivity2 {
    /**
     * Each settings row is a FrameLayout whose left and right TextViews share the ids
     * item_activity_setting_left and item_activity_setting_right, so initView looks them up inside
     * their own row.
     */
    PublicTitle title;
    FrameLayout accountItem;
    TextView accountText;
    FrameLayout privateItem;
    TextView privateText;
    FrameLayout cacheItem;
    TextView cacheText;
    TextView cacheSizeText;
    FrameLayout pushItem;
    TextView pushText;
    FrameLayout updateItem;
    TextView updateText;
    TextView versionText;
    FrameLayout aboutItem;
    TextView aboutText;
    TextView loginOutButton;

    /**
     * logoutPresenter is built once in initData, while updatePresenter is rebuilt on every tap of
     * the update row.
     */
    LogoutPresenter logoutPresenter;
    /**
     * This tag and versionUpdateTag are given to the presenters and compared in onSuccess and
     * onError to tell which request a callback belongs to.
     */
    String loginOutTag = "loginOut";
    UpdatePresenter updatePresenter;
    UserInfo userInfo;
    /**
     * Holds the last update-check result so writeExternalStorage can pass its download URL to
     * updateApp once the permission result arrives.
     */
    VersionInfo versionInfo;
    /**
     * Kept so showConfirmDialog can skip opening a second dialog while one is still showing.
     */
    private ConfirmDialog confirmDialog;
    private UpdateDialog updateDialog;
    String versionUpdateTag = "versionUpdate";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void showLoading(String actionType) {
        // The action type is ignored, so every request shows the same loading dialog.
        showLoadingDialog(R.string.loading_hint, true);
    }

    /**
     * Runs on the main thread when code 24 is posted, the code the cache-clear confirm dialog is
     * built with in onClick. The argument is not read, and the size label is reset without
     * measuring the cache again.
     */
    @RxSubscribe(code = 24, observeOnThread = EventThread.MAIN)
    public void cleanCatch(String type) {
        CacheUtil.clearAllCache(AMTApplication.getContext());
        cacheSizeText.setText(R.string.setting_cache_null);
        showToast(R.string.setting_clear_cache_hint);
    }

    @Override
    public void onError(String tag, String code, String msg) {
        // Callbacks that arrive after the activity has started finishing are ignored.
        if (!isFinishing()) {
            // For the update check, a result that is delivered here instead of onSuccess is treated
            // as "already latest".
            if (TextUtils.equals(versionUpdateTag, tag)) {
                ToastUtils.show("已经是最新版本");
            } else {
                showToast(msg);
            }
        }
    }

    @Override
    public void hideLoading(String type) {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(String tag, Object data) {
        if (!isFinishing()) {
            if (TextUtils.equals(loginOutTag, tag)) {//退出成功
                // Clears the stored login flag, token, VIP flag and user id, as well as the
                // in-memory user, so the app reads a logged-out state from then on.
                SpUtils.put("KEY_IS_LOGIN", false);
                SpUtils.put("KEY_TOKEN", "");
                AMTApplication.setUserInfo(null);


                SpUtils.put("KEY_IS_VIP", 0);
                SpUtils.put("KEY_IS_LOGIN", false);
                SpUtils.put("KEY_LOGIN_USERID", "0");

                AMTApplication.setLogin(false);
                // Codes 23 and 30 are posted with an empty payload so that subscribers elsewhere
                // learn of the logout.
                RxBus.getDefault().post(23, "");
                RxBus.getDefault().post(30, "");
                // LoginActivity is started before this screen finishes.
                IntentUtils.startActivity(SettingActivity.this, LoginActivity.class, true);
                finish();
            } else if (TextUtils.equals(versionUpdateTag, tag)) {
                versionInfo = (VersionInfo) data;
                // Dots are stripped only to test for an empty version; for example, "1.2.0"
                // becomes "120", which is not used after the emptiness check.
                String serviceCode = versionInfo.getNewversion().replaceAll("\\.", "");
                if (!TextUtils.isEmpty(serviceCode)) {
                    // The server version is stored before the comparison, so it is saved
                    // whether or not an update is offered.
                    SpUtils.put("KEY_SERVICE_VERSION", versionInfo.getNewversion());
                    // Versions are compared part by part as numbers, so "1.2.10" is newer than
                    // "1.2.9" and older than "1.3".
                    if (DensityUtils.isOlderVersion(DensityUtils.getVersionName(this), versionInfo.getNewversion())) {
                        // An update is offered only when the type is not "0" and the URL ends in
                        // ".apk"; otherwise the user is told the app is current even though the
                        // server version is newer.
                        if (this.versionInfo == null || "0".equals(versionInfo.getUpdtype()) || !versionInfo.getUpdurl().endsWith(".apk")) {
                            ToastUtils.show("已经是最新版本");
                            return;
                        }
                        updateDialog = new UpdateDialog(SettingActivity.this, versionInfo.getNewversion(), versionInfo.getUpdinfo(), versionInfo.getUpdtype());
                        updateDialog.setDialogClickListener(new DialogClickListener() {
                            @Override
                            public void onClick(View v, Object data) {
                                // Only the update-now button is handled. The request uses code
                                // 141, the code writeExternalStorage listens on.
                                switch (v.getId()) {
                                    case R.id.dialog_update_now:
                                        PermissionUtils.request(SettingActivity.this, 141, "android.permission.WRITE_EXTERNAL_STORAGE");
                                        break;
                                }
                            }
                        });
                        updateDialog.init();
                        updateDialog.show();
                    } else {
                        ToastUtils.show("已经是最新版本");
                    }
                } else {
                    ToastUtils.show("已经是最新版本");
                }
            }
        }
    }

    @Override
    public void initData() {
        title.setTitleTv(getString(R.string.admin_setting));
        title.showLeftIv();
        accountText.setText("账号与安全");
        privateText.setText("隐私");
        cacheText.setText(R.string.setting_cache);
        pushText.setText("系统推送设置");
        updateText.setText("检查版本");
        // Shows the version stored under KEY_VERSION and falls back to the installed version name
        // when none is stored.
        versionText.setText(AppUtils.getString(R.string.about_version, (String) SpUtils.get("KEY_VERSION", DensityUtils.getVersionName(this))));
        aboutText.setText(R.string.setting_about);

        // If measuring the cache directory throws, the row shows the empty-cache text and screen
        // setup goes on.
        try {
            cacheSizeText.setText(CacheUtil.getCacheSize(AMTApplication.getContext().getCacheDir()));
        } catch (Exception e) {
            cacheSizeText.setText(R.string.setting_cache_null);
        }
        logoutPresenter = new LogoutPresenter(loginOutTag, this);
        // This registration lets the RxSubscribe methods receive events, and it is paired with the
        // unregister in onDestroy.
        RxBus.getDefault().register(this);
    }

    @Override
    public void initListener() {
        // Every clickable view is routed to onClick(View, Object), which branches on the view id.
        ViewClickUtils.setOnClick(title.getLeftIv(), this);
        ViewClickUtils.setOnClick(loginOutButton, this);
        ViewClickUtils.setOnClick(accountItem, this);
        ViewClickUtils.setOnClick(privateItem, this);
        ViewClickUtils.setOnClick(cacheItem, this);
        ViewClickUtils.setOnClick(pushItem, this);
        ViewClickUtils.setOnClick(updateItem, this);
        ViewClickUtils.setOnClick(aboutItem, this);
    }

    @Override
    public void onClick(View view, Object data) {
        int i = view.getId();
        // The back arrow in the title finishes the screen.
        if (i == R.id.public_title_left) finish();
        else if (i == R.id.activity_setting_login_out)
            showLogoutDialog();
        else if (i == R.id.activity_setting_account)
            IntentUtils.startActivity(SettingActivity.this, AccountSecureActivity.class, false);
        else if (i == R.id.activity_setting_private) {
            Intent privateActivity = new Intent(this, PrivateActivity.class);
            privateActivity.putExtra("type", 2);
            startActivity(privateActivity);
        } else if (i == R.id.activity_setting_cache) {
            // Code 24 matches cleanCatch's subscription, and "2" goes along as the dialog data.
            showConfirmDialog(24, getString(R.string.clean_catch_hint), getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
        } else if (i == R.id.activity_setting_push) {
            startActivity(new Intent(this, PushSettingActivity.class));
        } else if (i == R.id.activity_setting_update) {
            // A new presenter is made on each tap, and it reports under versionUpdateTag to
            // onSuccess or onError.
            updatePresenter = new UpdatePresenter(versionUpdateTag, this);
            updatePresenter.request();
        } else if (i == R.id.activity_setting_about) {
            startActivity(new Intent(this, AboutActivity.class));
        }
    }

    @RxSubscribe(code = 140, observeOnThread = EventThread.MAIN)
    public void storageDenied(String type) {
        // Only data "2", which the permission-refused dialog in writeExternalStorage carries,
        // opens the app settings page.
        if (TextUtils.equals("2", type)) {
            IntentUtils.openAppSettings(SettingActivity.this);
        }
    }

    @RxSubscribe(code = 7, observeOnThread = EventThread.MAIN)
    public void loginOut(int code) {
        // Only code 1 starts logout. The presenter was built with loginOutTag, which onSuccess
        // matches to clear the login.
        if (code == 1) {
            logoutPresenter.logout(true);
        }
    }

    /*
     * 退出
     * */
    private void showLogoutDialog() {
        String[] strings = this.getResources().getStringArray(R.array.exitlogin);
        // 7 is the code that loginOut subscribes to.
        new CollectMoreDialog(this, strings, 0, 7).show();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        userInfo = AMTApplication.getUserInfo();
        title = (PublicTitle) findViewById(R.id.public_title_fl);
        accountItem = (FrameLayout) findViewById(R.id.activity_setting_account);
        accountText = (TextView) accountItem.findViewById(R.id.item_activity_setting_left);
        privateItem = (FrameLayout) findViewById(R.id.activity_setting_private);
        privateText = (TextView) privateItem.findViewById(R.id.item_activity_setting_left);
        cacheItem = (FrameLayout) findViewById(R.id.activity_setting_cache);
        cacheText = (TextView) cacheItem.findViewById(R.id.item_activity_setting_left);
        cacheSizeText = (TextView) cacheItem.findViewById(R.id.item_activity_setting_right);
        pushItem = (FrameLayout) findViewById(R.id.activity_setting_push);
        pushText = (TextView) pushItem.findViewById(R.id.item_activity_setting_left);
        updateItem = (FrameLayout) findViewById(R.id.activity_setting_update);
        updateText = (TextView) updateItem.findViewById(R.id.item_activity_setting_left);
        versionText = (TextView) updateItem.findViewById(R.id.item_activity_setting_right);
        aboutItem = (FrameLayout) findViewById(R.id.activity_setting_about);
        aboutText = (TextView) aboutItem.findViewById(R.id.item_activity_setting_left);
        loginOutButton = (TextView) findViewById(R.id.activity_setting_login_out);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering events to this screen
        // while it is being destroyed.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void showConfirmDialog(int code, String title, String leftText, String rightText, Object data) {
        // A new dialog is created only when none exists or the last one is no longer showing, so
        // repeated taps do not stack dialogs.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new ConfirmDialog(this, code, title, leftText, rightText, true);
            confirmDialog.setStyle(0);
            confirmDialog.setData(data);
            confirmDialog.show();
        }
    }

    private void updateApp(VersionInfo info) {
        // Downloads from updurl, which onSuccess has already checked ends in ".apk".
        AppUpdater.download(this, info.getUpdurl());
    }

    /*
     * 权限申请结果
     * */
    @RxSubscribe(code = 141, observeOnThread = EventThread.MAIN)
    public void writeExternalStorage(String type) {
        // Only type "1" starts the download; any other value, null included, takes the else
        // branch.
        if ("1".equals(type)) {
            // versionInfo is set in onSuccess before the dialog that requests this permission is
            // shown, so it is non-null on this path.
            updateApp(versionInfo);
        } else {
            // Code 140 and data "2" match what storageDenied subscribes to and checks, so this
            // dialog leads to the app settings page.
            showConfirmDialog(140, getString(R.string.main_write_fail), getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2");
        }
    }
}

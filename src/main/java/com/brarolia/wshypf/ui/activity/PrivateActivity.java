/*
 * Privacy settings screen that shows three stored preference switches and four runtime permission
 * states, and sends each tap to a stored toggle, a confirm dialog, another screen or the system
 * app settings. initView looks up the views and registers the activity on the RxBus. initData and
 * initListener use the fields it assigns, so they depend on it running first. initData loads the
 * three booleans from SpUtils, and onResume re-reads the permissions each time the screen comes
 * back. Switches that need confirmation flip only when a bus event arrives with the code the
 * dialog was built with. onDestroy unregisters from the bus.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.widget.PublicTitle;

public class PrivateActivity extends BaseActivity2 {


    PublicTitle titleBar;
    FrameLayout adLayout;
    TextView adLabel;
    ImageView tuijianSwitch;
    RelativeLayout historyLayout;
    FrameLayout userInfoLayout;
    TextView userInfoLabel;
    ImageView searchSwitch;
    ImageView browseSwitch;
    RelativeLayout storageLayout;
    TextView storageStatus;
    RelativeLayout cameraLayout;
    TextView cameraStatus;
    RelativeLayout videoLayout;
    TextView videoStatus;
    RelativeLayout locationLayout;
    TextView locationStatus;

    /**
     * The one dialog whose showing state guards showDialog; it is replaced each time a new one is
     * shown.
     */
    private ConfirmDialog dialog;
    /**
     * In-memory copies of the three stored switches. Every change writes both the field and the
     * SpUtils key, so the click handler and the stored value stay in step.
     */
    private boolean tuijianEnabled;
    private boolean searchEnabled;
    private boolean browseEnabled;
    /**
     * Permission snapshots refreshed in onResume. The click handler reads them to choose between a
     * warning dialog and the app settings screen.
     */
    private boolean storageGranted;
    private boolean cameraGranted;
    private boolean recordGranted;
    private boolean locationGranted;

    /**
     * Turns the tuijian switch off after confirmation: 135 is the code onClick passes to
     * showDialog when the switch is on. The val argument is not read.
     */
    @RxSubscribe(code = 135, observeOnThread = EventThread.MAIN)
    public void tuiJian(String val) {
        SpUtils.put("KEY_SETTING_TUIJIAN", false);
        tuijianEnabled = false;
        tuijianSwitch.setImageResource(R.mipmap.kg_off);
    }

    /**
     * Runs for code 136, the code of the clear-history dialog, and shows a success toast with an
     * icon. The argument is not read.
     */
    @RxSubscribe(code = 136, observeOnThread = EventThread.MAIN)
    public void clearHistoryXingWei(String s) {
        ToastUtils.showWithIcon("清除成功", R.mipmap.login_success_icon, 34);
    }

    /**
     * These error, warning and success hooks are left empty, so they have no effect on this
     * screen.
     */
    public void onError(String msg) {

    }

    public void onWarning(String msg) {

    }

    @Override
    public void onSuccess(String msg, Object result) {

    }

    @Override
    public void initData() {
        adLabel.setText("广告设置");
        userInfoLabel.setText("个人信息保护指引");
        // Defaults differ: tuijian counts as on when nothing is stored, while search and browse
        // default to off. The stored value must be a Boolean for these casts to hold.
        tuijianEnabled = (Boolean) SpUtils.get("KEY_SETTING_TUIJIAN", true);
        if (tuijianEnabled) {
            tuijianSwitch.setImageResource(R.mipmap.kg_on);
        } else {
            tuijianSwitch.setImageResource(R.mipmap.kg_off);
        }
        searchEnabled = (Boolean) SpUtils.get("KEY_SETTING_SEARCH", false);
        if (searchEnabled) {
            searchSwitch.setImageResource(R.mipmap.kg_on);
        } else {
            searchSwitch.setImageResource(R.mipmap.kg_off);
        }
        browseEnabled = (Boolean) SpUtils.get("KEY_SETTING_BROWSE", false);
        if (browseEnabled) {
            browseSwitch.setImageResource(R.mipmap.kg_on);
        } else {
            browseSwitch.setImageResource(R.mipmap.kg_off);
        }
    }

    @Override
    public void initListener() {
        // One handler serves all eleven targets, and onClick tells them apart by view id. The
        // title bar's left icon is matched as R.id.public_title_left.
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(adLayout, this);
        ViewClickUtils.setOnClick(tuijianSwitch, this);
        ViewClickUtils.setOnClick(historyLayout, this);
        ViewClickUtils.setOnClick(userInfoLayout, this);
        ViewClickUtils.setOnClick(searchSwitch, this);
        ViewClickUtils.setOnClick(browseSwitch, this);
        ViewClickUtils.setOnClick(storageLayout, this);
        ViewClickUtils.setOnClick(cameraLayout, this);
        ViewClickUtils.setOnClick(videoLayout, this);
        ViewClickUtils.setOnClick(locationLayout, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registration makes the RxSubscribe methods receive events and is paired with the
        // unregister call in onDestroy.
        RxBus.getDefault().register(this);
        titleBar = (PublicTitle) findViewById(R.id.public_title_fl);
        titleBar.setTitleTv("隐私");
        titleBar.initStyle();
        adLayout = (FrameLayout) findViewById(R.id.activity_setting_ad);
        // Both labels use the same id inside different rows, so each is looked up within its own
        // parent layout, not from the activity.
        adLabel = (TextView) adLayout.findViewById(R.id.item_activity_setting_left);
        tuijianSwitch = (ImageView) findViewById(R.id.kg_iv);
        historyLayout = (RelativeLayout) findViewById(R.id.history_rl);
        userInfoLayout = (FrameLayout) findViewById(R.id.activity_setting_user_info);
        userInfoLabel = (TextView) userInfoLayout.findViewById(R.id.item_activity_setting_left);
        searchSwitch = (ImageView) findViewById(R.id.kg_iv3);
        browseSwitch = (ImageView) findViewById(R.id.kg_iv4);
        storageLayout = (RelativeLayout) findViewById(R.id.sd_rl);
        storageStatus = (TextView) findViewById(R.id.quanxian1_tv);
        cameraLayout = (RelativeLayout) findViewById(R.id.camera_rl);
        cameraStatus = (TextView) findViewById(R.id.quanxian2_tv);
        videoLayout = (RelativeLayout) findViewById(R.id.video_rl);
        videoStatus = (TextView) findViewById(R.id.quanxian3_tv);
        locationLayout = (RelativeLayout) findViewById(R.id.location_rl);
        locationStatus = (TextView) findViewById(R.id.quanxian4_tv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so a permission changed in the system settings screen shows when
        // the user returns. Location is judged by ACCESS_COARSE_LOCATION alone.
        RxPermissions rxPermissions = new RxPermissions(this);
        storageGranted = rxPermissions.isGranted("android.permission.WRITE_EXTERNAL_STORAGE");
        cameraGranted = rxPermissions.isGranted("android.permission.CAMERA");
        recordGranted = rxPermissions.isGranted("android.permission.RECORD_AUDIO");
        locationGranted = rxPermissions.isGranted("android.permission.ACCESS_COARSE_LOCATION");
        // Each status text shows either the enabled label or the go-to-settings label. The same
        // flags decide what a tap on the matching row does.
        if (storageGranted) {
            storageStatus.setText("已开启");
        } else {
            storageStatus.setText("去设置");
        }
        if (cameraGranted) {
            cameraStatus.setText("已开启");
        } else {
            cameraStatus.setText("去设置");
        }
        if (recordGranted) {
            videoStatus.setText("已开启");
        } else {
            videoStatus.setText("去设置");
        }
        if (locationGranted) {
            locationStatus.setText("已开启");
        } else {
            locationStatus.setText("去设置");
        }
        super.onResume();
    }

    /**
     * Turns search on after the code 139 dialog, which onClick shows only while search is off.
     * Turning it off needs no confirmation.
     */
    @RxSubscribe(code = 139, observeOnThread = EventThread.MAIN)
    public void search(String s) {
        SpUtils.put("KEY_SETTING_SEARCH", true);
        searchEnabled = true;
        searchSwitch.setImageResource(R.mipmap.kg_on);
    }

    /**
     * Turns browse on after the code 138 dialog, which onClick shows only while browse is off.
     */
    @RxSubscribe(code = 138, observeOnThread = EventThread.MAIN)
    public void browse(String s) {
        SpUtils.put("KEY_SETTING_BROWSE", true);
        browseEnabled = true;
        browseSwitch.setImageResource(R.mipmap.kg_on);
    }

    /**
     * All four permission dialogs share code 137, so confirming any of them opens the system app
     * settings. The row text is refreshed by onResume on return.
     */
    @RxSubscribe(code = 137, observeOnThread = EventThread.MAIN)
    public void toSetting(String val) {
        IntentUtils.openAppSettings(PrivateActivity.this);
    }

    @Override
    public void onClick(View v, Object tag) {
        switch (v.getId()) {
            case R.id.public_title_left:
                finish();
                break;
            case R.id.activity_setting_ad:
                IntentUtils.startActivity(this, AdSettingActivity.class, false);
                break;
            case R.id.kg_iv:
                // Switching off asks for confirmation and is completed by tuiJian. Switching on is
                // applied and stored at once.
                if (tuijianEnabled) {
                    showDialog(135, "关闭后将无法看到\n个性化推荐内容", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
                } else {
                    SpUtils.put("KEY_SETTING_TUIJIAN", true);
                    tuijianEnabled = true;
                    tuijianSwitch.setImageResource(R.mipmap.kg_on);
                }
                break;
            case R.id.history_rl:
                // Clearing history always asks first, and code 136 is answered by
                // clearHistoryXingWei.
                showDialog(136, "确定要清除所有历史浏览兴趣？清楚后将无法恢复", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
                break;
            case R.id.activity_setting_user_info:
                Intent mIntent = new Intent(PrivateActivity.this, WebViewActivity2.class);
                mIntent.putExtra("type", 8);
                startActivity(mIntent);
                break;
            case R.id.kg_iv3:
                // Here the confirmation guards switching on, the reverse of the tuijian switch.
                // The on state is set by search when code 139 arrives.
                if (!searchEnabled) {
                    showDialog(139, "开启后，你的搜索历史和对应浏览历史将不会被记录", getString(R.string.dialog_cancel), "开启", "2");
                } else {
                    SpUtils.put("KEY_SETTING_SEARCH", false);
                    searchEnabled = false;
                    searchSwitch.setImageResource(R.mipmap.kg_off);
                }
                break;
            case R.id.kg_iv4:
                // Same pattern as search, with code 138 completed by browse.
                if (!browseEnabled) {
                    showDialog(138, "无痕浏览模式下，将无法为你精准推荐感兴趣的内容", getString(R.string.dialog_cancel), "开启", "2");
                } else {
                    SpUtils.put("KEY_SETTING_BROWSE", false);
                    browseEnabled = false;
                    browseSwitch.setImageResource(R.mipmap.kg_off);
                }
                break;
            case R.id.sd_rl:
                // A granted permission leads to a warning dialog with code 137, handled by
                // toSetting. One that is not granted opens the app settings directly. The three
                // rows below follow the same rule.
                if (storageGranted) {
                    showDialog(137, "关闭后，可能影响发布/保存/修改图文、文件等功能", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
                } else {
                    IntentUtils.openAppSettings(PrivateActivity.this);
                }
                break;
            case R.id.camera_rl:
                if (cameraGranted) {
                    showDialog(137, "关闭后，将无法录制视频、拍摄照片及无法使用与该权限相关的功能", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
                } else {
                    IntentUtils.openAppSettings(PrivateActivity.this);
                }
                break;
            case R.id.video_rl:
                if (recordGranted) {
                    showDialog(137, "关闭后，将无法发布音视频信息、语音搜索等功能", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
                } else {
                    IntentUtils.openAppSettings(PrivateActivity.this);
                }
                break;
            case R.id.location_rl:
                if (locationGranted) {
                    showDialog(137, "关闭后，将无法为你提供基于精确位置的地理功能或服务", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
                } else {
                    IntentUtils.openAppSettings(PrivateActivity.this);
                }
                break;
        }
    }

    public void onDialogResult(String code, String value, String optionalCode) {

    }

    // Shows a confirm dialog unless one is already showing
    public void showDialog(int code, String msg, String leftString,
                           String rightString, Object data) {
        // While a dialog is visible the call does nothing, so repeated taps cannot stack dialogs.
        // A dismissed dialog is replaced by a new instance. Every call from onClick passes "2" as
        // data.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ConfirmDialog(this, code, msg, leftString,
                    rightString, true);
            dialog.setData(data);
            dialog.setStyle(8);
            dialog.show();
        }
    }

    @Override
    protected int getLayoutId() {
        // Supplies the layout whose ids initView looks up.
        return R.layout.activity_private;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }
}

/*
 * Hosts the four main tabs and reacts to app-wide events and server responses. initView finds the
 * tab views and the pager, requests the support list and sets up the analytics and push SDKs.
 * initData then uses those views, so it must run after initView: it requests the version and
 * system config, computes the login flag, registers with RxBus and fills the pager. Presenter
 * results return through onSuccess, picked by tag string, and are saved with SpUtils. Activity
 * results go to every fragment and its children; permission results go only to top-level
 * fragments.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.SupportBean;
import com.brarolia.wshypf.bean.SystemConfig;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.bean.VersionInfo;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.presenter.BindJpushPresenter;
import com.brarolia.wshypf.presenter.SupportListPresenter;
import com.brarolia.wshypf.presenter.SystemConfigPresenter;
import com.brarolia.wshypf.presenter.UpdatePresenter;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.common.base.BaseView;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.common.dialog.ConfirmTask;
import com.brarolia.wshypf.common.dialog.UpdateDialog;
import com.brarolia.wshypf.ui.fragment.CartFragment;
import com.brarolia.wshypf.ui.fragment.CategoryFragment;
import com.brarolia.wshypf.ui.fragment.HomeFragment;
import com.brarolia.wshypf.ui.fragment.MineFragment;
import com.brarolia.wshypf.utils.AppManager;
import com.brarolia.wshypf.utils.DensityUtils;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.PermissionUtils;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.widget.NoScrollViewPager;
import com.brarolia.wshypf.update.AppUpdater;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen hosting four tab fragments in a non-swipeable pager. It also listens on RxBus for
 * login, token and permission events, and starts the version check, configuration load,
 * support-list load and push binding.
 */
public class MainActivity extends BaseActivity implements BaseView {
    /**
     * Starting tab index, read from the "item" intent extra in initData; only 0 to 3 highlight a
     * tab in updateTabs.
     */
    int currentItem = 0;
    NoScrollViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    RelativeLayout tab1Layout;
    RelativeLayout tab2Layout;
    RelativeLayout tab3Layout;
    RelativeLayout tab4Layout;
    TextView tab1Text;
    TextView tab2Text;
    TextView tab3Text;
    TextView tab4Text;

    /**
     * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
     * press always show the hint.
     */
    private long lastBackPressTime = 0;

    BindJpushPresenter bindJpushPresenter;
    /**
     * Presenters hand these tags back to onSuccess, which uses them to tell responses apart, so
     * all four tags must stay distinct.
     */
    String bindJpushTag = "bindJpush";
    UpdatePresenter versionPresenter;
    String versionUpdateTag = "versionUpdate";
    /**
     * Set by the version response and read again in writeExternalStorage once storage permission
     * is granted; null until that response arrives.
     */
    VersionInfo versionInfo;
    private UpdateDialog updateDialog;
    Disposable disposable;
    /**
     * Backs the pager adapter; its order must match tabTitles and the tab layouts, index 0 to 3.
     */
    private List<Fragment> fragments = new ArrayList<>();

    String[] tabTitles = new String[4];
    private boolean loggedIn;
    SupportListPresenter supportListPresenter;
    String supportListTag = "SupportListPresenter";
    String systemConfigTag = "systemConfig";

    /**
     * Delivers the result to the fragment, then recurses depth-first into its child fragments so
     * nested fragments get it too; null entries are skipped.
     */
    private void dispatchActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        fragment.onActivityResult(requestCode, resultCode, data);
        List<Fragment> childs = fragment.getChildFragmentManager().getFragments();
        if (childs != null) {
            for (Fragment f : childs) {
                if (f != null)
                    dispatchActivityResult(f, requestCode, resultCode, data);
            }
        }

    }

    /**
     * Disposes only a still-active subscription and then clears the field, so a repeated call does
     * nothing.
     */
    private void disposeSubscription() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onClick(View v, Object data) {
        // Each tab layout highlights its own tab and switches the pager without animation; tab
        // index and page index must agree.
        if (R.id.activity_main_tab1_rl == v.getId()) {
            updateTabs(0);
            viewPager.setCurrentItem(0, false);

        } else if (R.id.activity_main_tab2_rl == v.getId()) {
            updateTabs(1);
            viewPager.setCurrentItem(1, false);
        } else if (R.id.activity_main_tab3_rl == v.getId()) {
            updateTabs(2);
            viewPager.setCurrentItem(2, false);
        } else if (R.id.activity_main_tab4_rl == v.getId()) {
            updateTabs(3);
            viewPager.setCurrentItem(3, false);

        }
    }

    /**
     * Code 6 is the type downLine gives its ConfirmTask; only the answer "2" clears the user and
     * opens LoginActivity, any other answer does nothing.
     */
    @RxSubscribe(code = 6, observeOnThread = EventThread.MAIN)
    public void dialogSure(String code) {
        if (TextUtils.equals("2", code)) {
            AMTApplication.setUserInfo(null);
            SpUtils.put("KEY_LOGIN_USERID", "0");

            IntentUtils.startActivity(this, LoginActivity.class, true);
        }

    }

    @RxSubscribe(code = 3, observeOnThread = EventThread.MAIN)

    public void downLine(String message) {
        // Ignored while the activity is finishing, so a late event does not start a dialog on a
        // closing screen.
        if (isFinishing()) {
            return;
        }
        // Login state is cleared before the other activities are finished and the message dialog
        // is shown.
        SpUtils.put("KEY_IS_LOGIN", false);
        AMTApplication.setUserInfo(null);
        SpUtils.put("KEY_LOGIN_USERID", "0");
        AppManager.getInstance().finishOthers(this);
        ConfirmTask task = new ConfirmTask(this, 6, message, null, "");

        task.prepare();
        task.execute();
    }

    @RxSubscribe(code = 23, observeOnThread = EventThread.MAIN)
    public void exitLogin(String code) {
        // The posted code is ignored; the screen always returns to the first tab.
        updateTabs(0);
        viewPager.setCurrentItem(0, false);
    }


    @RxSubscribe(code = 4, observeOnThread = EventThread.MAIN)

    public void tokenFaile(String message) {
        if (isFinishing()) {
            return;
        }
        // Clears login state the same way as downLine, but opens the login screen directly and
        // asks AppManager to finish every activity instead of showing a dialog.
        SpUtils.put("KEY_IS_LOGIN", false);
        showToast(R.string.token_fiale);
        AMTApplication.setUserInfo(null);
        SpUtils.put("KEY_LOGIN_USERID", "0");

        IntentUtils.startActivity(this, LoginActivity.class, true);

        AppManager.getInstance().finishAll();

    }

    @RxSubscribe(code = 12, observeOnThread = EventThread.MAIN)
    public void writeExternalStorage(String result) {
        // Code 12 is the request code the update dialog uses for the storage permission; "1"
        // starts the download with the saved versionInfo, anything else shows the type-13 dialog
        // with data "2", the code and value storageDenied listens for.
        if ("1".equals(result)) {
            startUpdate(versionInfo);
        } else {
            showConfirmDialog(13, getString(R.string.main_write_fail), getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2");

        }
    }

    /**
     * Only the "2" answer from the code-13 dialog opens the app settings.
     */
    @RxSubscribe(code = 13, observeOnThread = EventThread.MAIN)
    public void storageDenied(String result) {
        if (TextUtils.equals("2", result)) {
            IntentUtils.openAppSettings(this);

        }
    }

    @RxSubscribe(code = 14, observeOnThread = EventThread.MAIN)
    public void loginSuc(String code) {
        UserInfo info = AMTApplication.getUserInfo();
        // Logged in only when a user exists, its user id is non-empty and KEY_IS_LOGIN is stored
        // as true; for example, an empty user id gives false whatever the stored flag says.
        AMTApplication.setLogin(loggedIn = info != null && !TextUtils.isEmpty(info.getUserId()) && (boolean) SpUtils.get("KEY_IS_LOGIN", false));
    }

    /**
     * Expects a version response to have arrived already, because info is dereferenced for its
     * download URL.
     */
    private void startUpdate(VersionInfo info) {
        AppUpdater.download(this, info.getUpdurl());

    }

    @Override
    public void showLoading(String tag) {

    }

    /**
     * Compares versions part by part as numbers (DensityUtils.isOlderVersion), so "1.2.9" before
     * "1.2.10" and "1.3" shows the dialog.
     */
    @Override
    public void onSuccess(String tag, Object data) {
        if (TextUtils.equals(versionUpdateTag, tag)) {
            versionInfo = (VersionInfo) data;
            // Dots are stripped only to test that the version has any other characters: "1.2.10"
            // gives "1210", while "." gives "" and the whole branch, saving included, is skipped.
            String severCode = versionInfo.getNewversion().replaceAll("\\.", "");
            if (!TextUtils.isEmpty(severCode)) {
                // The server version is saved even when no update is shown.
                SpUtils.put("KEY_SERVICE_VERSION", versionInfo.getNewversion());

                if (DensityUtils.isOlderVersion(DensityUtils.getVersionName(this), versionInfo.getNewversion())) {
                    // An update type of "0" never shows the dialog.
                    if (versionInfo != null && !("0".equals(versionInfo.getUpdtype()))) {
                        // Only a URL ending in ".apk" gets the update dialog.
                        if (versionInfo.getUpdurl().endsWith(".apk")) {
                            updateDialog = new UpdateDialog(this, versionInfo.getNewversion(), versionInfo.getUpdinfo(), versionInfo.getUpdtype());
                            updateDialog.setDialogClickListener(new DialogClickListener() {

                                @Override
                                public void onClick(View v, Object data) {
                                    // Only the update-now button asks for storage with request
                                    // code 12; the answer comes back through writeExternalStorage.
                                    if (v.getId() == R.id.dialog_update_now) {
                                        PermissionUtils.request(MainActivity.this, 12, "android.permission.WRITE_EXTERNAL_STORAGE");

                                    }
                                }
                            });
                            updateDialog.show();
                            updateDialog.init();

                        }
                    }
                }
            }
        } else if (TextUtils.equals(supportListTag, tag)) {
            List<SupportBean> list = (List<SupportBean>) data;
            // The four texts are taken by fixed position, so the server's order decides which key
            // each one lands in; a null list or one with fewer than four entries leaves the stored
            // values as they were.
            if (null != list && list.size() >= 4) {
                SpUtils.put("KEY_DANBAO_CONTENT", list.get(3).getService_content());
                SpUtils.put("KEY_SEVEN_CONTENT", list.get(0).getService_content());
                SpUtils.put("KEY_HUANKUAN_CONTENT", list.get(1).getService_content());
                SpUtils.put("KEY_HUANMA_CONTENT", list.get(2).getService_content());
            }

        } else if (TextUtils.equals(systemConfigTag, tag)) {
            // Saved with the types their readers cast to (String or int).
            SystemConfig config = (SystemConfig) data;
            SpUtils.put("KEY_WX_SERVICE", config.getWxService());
            SpUtils.put("KEY_ZHUXIAO_IMG", config.getZhuxiaoImg());
            SpUtils.put("KEY_IS_SHARE_OPEN", config.getIsShareOpen());
            SpUtils.put("KEY_SHOP_DIALOG_OPEN", config.getShopDialogOpen());
            SpUtils.put("KEY_SHOP_DIALOG_DAY", config.getShopDialogDay());
            SpUtils.put("KEY_VIP_NOW_PRICE", config.getVipNowPrice());
            SpUtils.put("KEY_VIP_ORI_PRICE", config.getVipOriPrice());
            SpUtils.put("KEY_IS_HUAWEI_AD_OPEN", config.getIsHuaweiAdOpen());
            SpUtils.put("KEY_IS_OPPO_AD_OPEN", config.getIsOppoAdOpen());
        }
    }

    @Override
    public void onError(String tag, String ret, String msg) {

    }

    @Override
    public void hideLoading(String tag) {

    }

    @Override
    public void initData() {


        // Kept in a field so the response handler can still reach it; the system config presenter
        // below is fire-and-forget.
        this.versionPresenter = new UpdatePresenter(versionUpdateTag, this);
        versionPresenter.request();
        new SystemConfigPresenter(systemConfigTag, this).request();
        UserInfo info = AMTApplication.getUserInfo();
        AMTApplication.setLogin(loggedIn = info != null && !TextUtils.isEmpty(info.getUserId()) && (boolean) SpUtils.get("KEY_IS_LOGIN", false));

        // Registered here and unregistered in onDestroy; the RxSubscribe handlers only receive
        // events between the two.
        RxBus.getDefault().register(this);

        currentItem = getIntent().getIntExtra("item", 0);
        // The adapter reads fragments lazily, so filling the list after creating it but before
        // setAdapter is enough.
        pagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }

        };
        // Only touches the tab views, so it can run before the fragments exist.
        updateTabs(currentItem);
        fragments.add(new HomeFragment());
        fragments.add(new CategoryFragment());
        fragments.add(new CartFragment());
        fragments.add(new MineFragment());

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The activity title follows the selected page through the same index into
                // tabTitles.
                setTitle(tabTitles[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(currentItem, false);
        // A limit of 4 covers every other page on either side of any of the four tabs, so no tab
        // fragment is destroyed when switching.
        viewPager.setOffscreenPageLimit(4);
        PermissionUtils.request(this, 143, "android.permission.READ_PHONE_STATE");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void initListener() {
        // All four tab layouts route to onClick(View, Object), which tells them apart by view id.
        ViewClickUtils.setOnClick(tab1Layout, this);
        ViewClickUtils.setOnClick(tab2Layout, this);
        ViewClickUtils.setOnClick(tab3Layout, this);
        ViewClickUtils.setOnClick(tab4Layout, this);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Passes the returned data to RxBus subscribers of code 5.
        RxBus.getDefault().post(5, data);
    }

    /**
     * The chosen tab gets the dark color and pressed icon, the rest grey and normal icons; any
     * value outside 0 to 3 changes nothing. The parameter shadows the field, so the field is not
     * updated.
     */
    private void updateTabs(int currentItem) {
        if (currentItem == 0) {
            tab1Text.setTextColor(getResources().getColor(R.color.color_27242f));
            tab1Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab1_pressed, 0, 0);
            tab2Text.setTextColor(getResources().getColor(R.color.color_959595));
            tab2Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab2_normal, 0, 0);
            tab3Text.setTextColor(getResources().getColor(R.color.color_959595));
            tab3Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab3_normal, 0, 0);
            tab4Text.setTextColor(getResources().getColor(R.color.color_959595));
            tab4Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab4_normal, 0, 0);

        } else if (currentItem == 1) {
            tab1Text.setTextColor(getResources().getColor(R.color.color_959595));
            tab1Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab1_normal, 0, 0);
            tab2Text.setTextColor(getResources().getColor(R.color.color_27242f));
            tab2Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab2_pressed, 0, 0);
            tab3Text.setTextColor(getResources().getColor(R.color.color_959595));
            tab3Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab3_normal, 0, 0);
            tab4Text.setTextColor(getResources().getColor(R.color.color_959595));
            tab4Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab4_normal, 0, 0);

        } else if (currentItem == 2) {
            tab1Text.setTextColor(getResources().getColor(R.color.color_959595));
            tab1Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab1_normal, 0, 0);
            tab2Text.setTextColor(getResources().getColor(R.color.color_959595));
            tab2Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab2_normal, 0, 0);
            tab3Text.setTextColor(getResources().getColor(R.color.color_27242f));
            tab3Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab3_pressed, 0, 0);
            tab4Text.setTextColor(getResources().getColor(R.color.color_959595));
            tab4Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab4_normal, 0, 0);

        } else if (currentItem == 3) {
            tab1Text.setTextColor(getResources().getColor(R.color.color_959595));
            tab1Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab1_normal, 0, 0);
            tab2Text.setTextColor(getResources().getColor(R.color.color_959595));
            tab2Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab2_normal, 0, 0);
            tab3Text.setTextColor(getResources().getColor(R.color.color_959595));
            tab3Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab3_normal, 0, 0);
            tab4Text.setTextColor(getResources().getColor(R.color.color_27242f));
            tab4Text.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab4_pressed, 0, 0);

        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Requested first, before any view lookups; its response is handled in onSuccess under
        // supportListTag.
        supportListPresenter = new SupportListPresenter(supportListTag, this);
        supportListPresenter.request();
        // Titles must be filled before the pager asks getPageTitle or onPageSelected for them.
        tabTitles[0] = getString(R.string.main_tab1);
        tabTitles[1] = getString(R.string.main_tab2);
        tabTitles[2] = getString(R.string.main_tab3);
        tabTitles[3] = getString(R.string.main_tab4);


        tab1Text = (TextView) findViewById(R.id.activity_main_tab1);
        tab2Text = (TextView) findViewById(R.id.activity_main_tab2);
        tab3Text = (TextView) findViewById(R.id.activity_main_tab3);
        tab4Text = (TextView) findViewById(R.id.activity_main_tab4);

        tab1Layout = (RelativeLayout) findViewById(R.id.activity_main_tab1_rl);
        tab2Layout = (RelativeLayout) findViewById(R.id.activity_main_tab2_rl);
        tab3Layout = (RelativeLayout) findViewById(R.id.activity_main_tab3_rl);
        tab4Layout = (RelativeLayout) findViewById(R.id.activity_main_tab4_rl);

        viewPager = (NoScrollViewPager) findViewById(R.id.activity_main_vp);
        //调试模式
        JAnalyticsInterface.init(this);
        JAnalyticsInterface.setDebugMode(true);
        // 初始化极光推送
        JPushInterface.setDebugMode(false);
        JPushInterface.init(AMTApplication.getContext());
        //设置最大推送条数
        JPushInterface.setLatestNotificationNumber(AMTApplication.getContext(), 1);
        this.bindJpushPresenter = new BindJpushPresenter(bindJpushTag, this);
        // Its response reaches onSuccess under bindJpushTag, which no branch handles, so the
        // result is ignored.
        bindJpushPresenter.bindJpush();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = this.getSupportFragmentManager();
        // Every top-level fragment, and through dispatchActivityResult all its children, receives
        // the result, whichever one started the request.
        for (int i = 0; i < fm.getFragments().size(); i++) {
            Fragment f = fm.getFragments().get(i);
            if (f != null) {
                dispatchActivityResult(f, requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no RxBus event reaches a destroyed activity.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//点击手机返回按钮时触发此方法
        // Only the first down event counts; repeats from holding the key are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // Press at 0 s shows the hint and consumes the key; a second press at 1.5 s clears the
            // saved lat/lon and finishes every activity before falling through to super; presses
            // 2.5 s apart each just show the hint.
            if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
                ToastUtils.show(R.string.double_click_exit_hint);
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else {
                SpUtils.put("SEL_KEY_LAT","");
                SpUtils.put("SEL_KEY_LON","");
                AppManager.getInstance().finishAll();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unlike activity results, only top-level fragments receive permission results here;
        // children are not visited.
        List<Fragment> childs = getSupportFragmentManager().getFragments();
        if (childs == null) {
            return;
        }
        for (Fragment f : childs) {
            if (f != null) {
                f.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The type and data identify the dialog; writeExternalStorage passes 13 and "2", the same code
     * and value storageDenied checks.
     */
    public void showConfirmDialog(int type, String title, String leftTv, String rightTv, Object data) {
        ConfirmDialog d = new ConfirmDialog(this, type, title, leftTv, rightTv, true);
        d.setData(data);
        d.show();
    }
}

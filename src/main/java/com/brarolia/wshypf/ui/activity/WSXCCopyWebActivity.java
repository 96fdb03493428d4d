/*
 * Shows an album web page in a WebView, injects JavaScript that puts a checkbox on each listed
 * item, and lets the user pick up to 100 items to pass to a goods-setting screen. Request URLs
 * seen in shouldInterceptRequest set needsRadioInit and inThemeDetail and start short polling runs
 * that call addRadio. addRadio defines page functions around a page-global checkedData object.
 * Page script reports back through the bridge objects registered in initView: the count drives the
 * move button, the selection goes to CheckDataBridge as JSON, and the shop name goes to the title
 * and the url-search table. Moved item ids persist in page localStorage under 'checkIds', which
 * saveMove and delHistory edit before RxBus handlers reload the page, and finish wipes cookies,
 * WebView databases and cache folders but keeps files named checkIds.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.WSXCBean;
import com.brarolia.wshypf.bean.WsUrlSearchBean;
import com.brarolia.wshypf.data.db.WsUrlSearchDao;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.widget.ProgressWebView;
import com.brarolia.wshypf.ui.widget.PublicTitle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The layout from getLayoutId supplies the title bar, select-all text, move button and
 * ProgressWebView that initView looks up by id.
 */
public class WSXCCopyWebActivity extends BaseActivity2 {

    /**
     * Null until initView runs, which is why goBackWeb, canGoBackWeb and the RxBus handlers check
     * it before use.
     */
    ProgressWebView webView;
    PublicTitle titleBar;
    TextView moveButton;
    TextView selectAllView;
    /**
     * Read from the "url" extra and loaded once in initView; its host decides which links stay in
     * the WebView, and it is the lookup key when a shop name is saved to the url-search table.
     */
    String url;
    /**
     * Comes from the "name" extra; while it is empty, startPolling asks the page for the name, and
     * ShopNameBridge fills it in.
     */
    String shopName;
    /**
     * Holds the subscription from the most recent startPolling call so cancelPolling can dispose
     * it in onDestroy; each run is also bound to the DESTROY event.
     */
    Disposable pollSubscription;
    /**
     * Flipped by checkAllRadio; onClick reads it to send "0" (clear all) when true and "1" (select
     * all) when false.
     */
    boolean allSelected = false;
    /**
     * Written and read inside shouldInterceptRequest, which WebView calls on a background thread,
     * hence volatile; while true, the stylesheet requests do not start polling.
     */
    volatile boolean inThemeDetail = false;

    /**
     * Appended to getFilesDir() in clearWebCache to find the extra cache folder it deletes.
     */
    private static final String webCacheDir = "/webcache";
    /**
     * Kept so showConfirmDialog can tell whether a dialog is already on screen.
     */
    private ConfirmDialog confirmDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wsxccopy_web;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    public void onFail(String testTv) {

    }

    public void onResult(String msg, String testTv, String arg2) {

    }

    public void onMessage(String msg) {

    }

    @Override
    public void onSuccess(String key ,Object obj) {

    }

    public void onRefresh() {

    }

    /**
     * True means the next addRadio run injects the stylesheet and resets the page's checkedData to
     * {}; request hooks set it when the page changes, and addRadio(true) forces it.
     */
    private volatile boolean needsRadioInit = true;

    /**
     * Work happens in a runOnUiThread block because callers include the background request hook
     * and the polling subscriber, and WebView calls must run on the UI thread. Each call redefines
     * the page functions and runs initCheckbox again; items that already hold a checkRadio are
     * skipped, so repeated calls only add boxes to newly rendered items. With isShopData true, the
     * selection and the native button state are both reset.
     */
    @JavascriptInterface
    private void addRadio(final boolean isShopData) {
        runOnUiThread(new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void run() {
                if (isShopData) {
                    needsRadioInit = true;
                }

                // 首次注入样式表并初始化已选数据
                if (needsRadioInit) {
                    // Cleared before injecting so the later polling ticks skip the block below;
                    // running 'var checkedData = {}' again would drop the user's current picks.
                    needsRadioInit = false;
                    // Adds a stylesheet link to the page head and creates an empty checkedData map
                    // keyed by checkbox index.
                    webView.loadUrl("javascript:var style = document.createElement('link');" +
                            "style.href = 'https://assets.example/static/css/move.css';" +
                            "style.rel = 'stylesheet';" +
                            "style.type = 'text/css';" +
                            "document.getElementsByTagName('head')[0].appendChild(style);" +
                            "var checkedData = {};"
                    );
                }
                // handleCheckboxEvent runs on each checkbox change and keys data by its data-num
                // index. If the box is checked while 100 entries already exist, it calls
                // maxValue.hasMax and returns without saving. For 'style1' items it takes the
                // title from the first image's ancestor and collects every data-original. For
                // other items it clicks the first '.w-1-2' child to open the overlay, hides the
                // overlay, and collects each image's data-src. checkAllCbs fills from the highest
                // chosen index, which is raised to at least 100. With nothing chosen it clicks
                // boxes 99 down to 0. Each click goes through the same 100 cap.
                webView.loadUrl(
                        "javascript:function handleCheckboxEvent() {" +
                                "var isChecked = $(this).prop('checked');" +
                                "var currentNum = $(this).data('num');" +
                                "var currentCheck = $('.weui_cells.weui_cells_access .f-flex.weui_padding').children('.f-flex-1').children().eq(currentNum);" +
                                "if (isChecked) {  if (Object.keys(checkedData).length >= 100) {window.maxValue.hasMax();return;};" +
                                "var data = {title: '',imgs: []};" +
                                "if (currentCheck.hasClass('style1')) {" +
                                "var imgs = currentCheck.find('img[data-original]');" +
                                "for(var i = 0; i < imgs.length; i++) {" +
                                "if (i == 0) {" +
                                "data.title = $(imgs[i]).parents('.clear.w-1-4.relative').prop('title');" +
                                "}" +
                                "data.imgs.push($(imgs[i]).data('original'));" +
                                "};" +
                                "} else {" +
                                "currentCheck.find('.w-1-2').eq(0).trigger('click');" +
                                "$('.weui_mask.f-flex').css('display', 'none');" +
                                "var imgs = $('.weui_mask.f-flex').find('img');" +
                                "for(var i = 0; i < imgs.length; i++) {" +
                                "data.imgs.push(imgs[i].getAttribute('data-src'));" +
                                "};" +
                                "data.title = currentCheck.find('div[title]').attr('title');" +
                                "};" +
                                "checkedData[currentNum] = data;" +

                                "$(this).parent().addClass('checked');" +
                                "} else {" +
                                "delete checkedData[currentNum];" +
                                "$(this).parent().removeClass('checked');" +
                                "}" +
                                "var checkCount = Object.keys(checkedData).length;" +
                                "updateCheckedCount(checkCount)" +
                                "};" +
                                "function updateCheckedCount(count) {" +
                                "window.checkCount.updateCheckedCount(count);" +
                                "};" +
                                "function checkAllCbs() {" +
                                "var keys = Object.keys(checkedData).sort((a,b) => a - b);" +
                                "var allItems = $('.checkRadio');var lastKey = keys[keys.length-1];" +
                                "lastKey = lastKey && lastKey > 100 ? lastKey : 100;" +
                                "for (var m = lastKey - 1; m >= lastKey - 100 - keys.length; m--) {" +
                                "if (m < 0) {break;};" +
                                "if (!$('.checkRadio').eq(m).prop('checked')) { " +
                                "$('.checkRadio').eq(m).click();" +
                                "$('.checkRadio').eq(m).parent().addClass('checked');" +
                                "};" +
                                "}" +
                                "if (Object.keys(checkedData).length < 100) {" +
                                "var restArr = allItems.slice(lastKey);" +
                                "for (var o = 0; o < restArr.length; o++) { " +
                                "if (Object.keys(checkedData).length >= 100) {break;}; " +
                                "if (!$(restArr[o]).prop('checked')) { " +
                                "$(restArr[o]).click();" +
                                "$(restArr[o]).parent().addClass('checked');" +
                                "};" +
                                "};" +
                                "};" +
                                "if (Object.keys(checkedData).length === 100) { window.maxValue.hasMax();};" +
                                "}" +
                                "function cancelCheckAllCbs(i, v) {" +
                                "if($(v).prop('checked')) {" +
                                "$(v).parent().removeClass('checked');" +
                                "$(v).click()" +
                                "}" +
                                "}" +
                                "function initCheckbox() {" +
                                "var childrens = $('.weui_cells.weui_cells_access .f-flex.weui_padding').children('.f-flex-1').children();" +
                                "var storeInLocal = JSON.parse(window.localStorage.getItem('checkIds') || '[]');" +
                                "for(var i = 0; i < childrens.length; i++) {" +
                                "var attrHref = $(childrens[i]).data('href') || $(childrens[i]).attr('href');" +
                                "var currentEle = $(childrens[i]);" +
                                "$(childrens[i]).css('align-items', 'center');" +


                                // 带 href 的条目重建为 style1 结构，只取 data-original 的图片
                                "var flag = false;" +
                                "if ($(childrens[i]).attr('href')) {" +
                                "var str = '<a class=\"f-flex f-flex-wrap style1\" data-href=';" +
                                "str += $(childrens[i]).attr('href');" +
                                "str += '>';" +
                                "str += '<div class=\"clear w-1-4 relative style2\" >';" +
                                "str += '<div class=\"w-1-1\">';" +
                                "str += '<div class=\"style3\">';" +
                                "str += '<div>';" +
                                "str += '<img class=\"lazy style4\" data-original=';" +
                                "str += $(childrens[i]).find('.w-1-1 img').data('original');" +
                                "str += ' src=';" +
                                "str += $(childrens[i]).find('.w-1-1 img').data('original');" +
                                "str += ' >';" +
                                "str += '</div></div></div></div></a>';" +
                                "currentEle = $(str);" +
                                "flag = true;" +
                                "}" +

                                "if(!currentEle.find('.checkRadio').length) {" +
                                "var str = '';" +
                                "if (attrHref && storeInLocal.indexOf(attrHref.split('#theme_detail')[1]) != -1 ) { str += '<span class=\"checkWrap disable\" ><input type=checkbox class=checkRadio data-num=';" +
                                "} else if (currentEle.find('video').length){ str += '<span class=\"checkWrap\"  style=\"opacity:0\"><input type=checkbox class=checkRadio data-num=';" +
                                "}else {" +
                                "str += '<span class=checkWrap><input type=checkbox class=checkRadio data-num=';" +
                                "};" +
                                "str += i;" +
                                "str += ' data-href=';" +
                                "str += attrHref;" +
                                "if (attrHref && storeInLocal.indexOf(attrHref.split('#theme_detail')[1]) != -1 || currentEle.find('video').length) { str += ' disabled';};" +
                                "str += ' /></span>';" +
                                "currentEle.prepend(str);" +
                                "if (flag) {" +
                                "$(childrens[i]).replaceWith(currentEle);" +
                                "}" +
                                "$('input[data-num='+i+']').change(handleCheckboxEvent);" +
                                "}" +
                                "}" +
                                "};"
                );
                // initCheckbox reads checkIds from localStorage and walks every list item. Items
                // with an href are rebuilt as 'style1' markup that holds only the first image, and
                // then replace the original item. Each item gets a checkbox with data-num set to
                // its index and data-href set to its link. The box is disabled and marked
                // 'disable' when the text after '#theme_detail' is in checkIds. It is disabled and
                // hidden when the item holds a video. The change handler is bound per index.
                webView.loadUrl("javascript:initCheckbox();");

                // The fresh checkedData made on this path starts empty, so the native counter,
                // button and select-all icon are put back to zero to match.
                if (isShopData) {
                    resetCheckedState();
                }
            }
        });
    }

    /**
     * isSelectAll is pasted into the script as a literal: "1" runs checkAllCbs, and any other
     * value clicks each checked box through cancelCheckAllCbs. Those clicks fire the change
     * handler, so checkedData and the native count stay in step.
     */
    @JavascriptInterface
    private void checkAllRadio(String isSelectAll) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:function handleCheckEvent(status) {" +
                        "if (status === 1) {" +
                        "checkAllCbs();" +
                        "} else { $.each($('.checkRadio'), cancelCheckAllCbs)};" +
                        "};"
                );
                webView.loadUrl("javascript:handleCheckEvent(" + isSelectAll + ");");


                // Flips on every call, whatever the page actually checked, so the icon follows the
                // last command sent rather than the page state.
                allSelected ^= true;
                if (allSelected) {
                    selectAllView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.select_all_pressed, 0, 0, 0);
                } else {
                    selectAllView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.select_all_normal, 0, 0, 0);
                }
            }
        });
    }

    /**
     * Removing checkIds means boxes of earlier moved items are no longer disabled once the page is
     * rebuilt; the RxBus handler reloads right after.
     */
    @JavascriptInterface
    private void delHistory() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:function delCheckedHistory() {" +
                        "window.localStorage.removeItem('checkIds')" +
                        "};"
                );
                webView.loadUrl("javascript:delCheckedHistory();");
            }
        });
    }

    /**
     * Called for every intercepted request, so the page's fixed bottom bar is hidden again as
     * resources keep loading.
     */
    @JavascriptInterface
    private void hideBottom() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:function hideBottom() {" +
                        "$('.fixed-bar.bottom').css('display', 'none')" +
                        "};"
                );
                webView.loadUrl("javascript:hideBottom();");
            }
        });
    }

    /**
     * Sends Object.values(checkedData) as a JSON array string to
     * CheckDataBridge.listenNativeSubmit2, which opens the next screen.
     */
    @JavascriptInterface
    private void listenNativeSubmit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:function listenNativeSubmit() {" +
                        "window.checkData.listenNativeSubmit2(JSON.stringify(Object.values(checkedData)));" +
                        "};"
                );
                webView.loadUrl("javascript:listenNativeSubmit();");
            }
        });

    }

    /**
     * For each selected index, takes that checkbox's data-href, keeps the text after
     * '#theme_detail', and appends it to checkIds if it is not already there. It has to run before
     * any reload because checkedData exists only in the current page.
     */
    @JavascriptInterface
    private void saveMove() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:function moveBtnClick() {" +
                        "var checkboxArr = $('.checkRadio');var storeInLocal = JSON.parse(window.localStorage.getItem('checkIds') || '[]');" +
                        "var checkedId = Object.keys(checkedData);" +
                        "for (var j = 0; j < checkedId.length; j++) {" +
                        "var id = checkboxArr.eq(checkedId[j]).data('href').split('#theme_detail')[1];" +
                        "storeInLocal.indexOf(id) === -1 && storeInLocal.push(id);" +
                        "};" +
                        "window.localStorage.setItem('checkIds', JSON.stringify(storeInLocal))" +
                        "};"
                );
                webView.loadUrl("javascript:moveBtnClick();");
            }
        });
    }

    /**
     * 没有店铺名时从页面读取，并在3秒内每秒注入一次复选框
     *
     * @param view
     */
    private void startPolling(final WebView view, final boolean isShopData) {
        // The name is read from the innerHTML of the first element with the title classes and
        // handed to ShopNameBridge.getName.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(shopName)) {
                    view.loadUrl("javascript:window.shopName.getName(" +
                            "document.getElementsByClassName('word-break ellipsis-two text-center')[0].innerHTML" +
                            ");");
                }
            }
        });

        // interval(0, 1s) with take(3) emits at 0, 1 and 2 seconds and then completes. addRadio
        // runs on each of the three ticks and again on completion, which makes four calls in a
        // normal run, or once on error. The countdown value from map is not used by the
        // subscriber.
        pollSubscription = Observable.interval(0, 1, TimeUnit.SECONDS).
                compose(this.bindUntilEvent(ActivityEvent.DESTROY)).
                take(3).
                map(aLong -> 3 - aLong).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        addRadio(isShopData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        addRadio(isShopData);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        addRadio(isShopData);
                    }
                });
    }

    /**
     * Removes session cookies, drops the two WebView databases, empties the whole app cache
     * directory, and then deletes the webviewCache and files/webcache folders if they still exist.
     * deleteDatabase failures are only printed.
     */
    public void clearWebCache() {
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie(); // 移除

        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        deleteRecursively(getApplicationContext().getCacheDir().getAbsoluteFile());
        //清除缓存目录中的所有文件
        File webCacheFolder = new File(getFilesDir().getAbsolutePath() + webCacheDir);
        File webviewCacheFolder = new File(getCacheDir().getAbsolutePath() + "/webviewCache");

        if (webviewCacheFolder.exists()) {
            deleteRecursively(webviewCacheFolder);
        }
        if (webCacheFolder.exists()) {
            deleteRecursively(webCacheFolder);
        }
    }

    /**
     * Depth-first: children are handled first, then the entry itself. Files named checkIds are
     * never deleted, and because File.delete fails on a non-empty directory, any folder still
     * holding one also stays. A missing path is only logged.
     */
    public void deleteRecursively(File file) {
        Log.i("TAG", "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                if (!TextUtils.equals(file.getName(), "checkIds")) {
                    file.delete();
                }
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }

            if (!TextUtils.equals(file.getName(), "checkIds")) {
                file.delete();
            }
        } else {
            Log.e("TAG", "delete file no exists " + file.getAbsolutePath());
        }

    }

    /**
     * Does nothing when the WebView is not yet set up.
     */
    public void goBackWeb() {
        if (webView == null) {
            return;
        }
        webView.goBack();
    }

    /**
     * Returns false before setup, so callers fall back to finishing the activity.
     */
    public boolean canGoBackWeb() {
        if (webView == null) {
            return false;
        }
        return webView.canGoBack();
    }

    /**
     * A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
     * requestCode 130 is the same code delHistory(String) subscribes to on RxBus.
     */
    public void showConfirmDialog(int requestCode,String title,String canceStr,String sureStr,Object data) {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new ConfirmDialog(this, requestCode, title, canceStr, sureStr,true);
            confirmDialog.setData(data);
            confirmDialog.setStyle(0);
            confirmDialog.show();
        }
    }

    /**
     * The left title icon goes back in web history and finishes only when there is none. The right
     * text asks before clearing move history. Select-all sends the opposite of allSelected. The
     * move button starts the submit path.
     */
    @Override
    public void onClick(View v, Object obj) {
        if (R.id.public_title_left == v.getId()) {
            // 如果有历史记录，返回上一页
            if (canGoBackWeb()) {
                goBackWeb();
            } else {
                finish();
            }
        } else if (R.id.public_title_right_tv == v.getId()) { // 删除历史移动记录
            // 点击弹框
            showConfirmDialog(130,getString(R.string.del_move_history),getString(R.string.dialog_cancel),getString(R.string.dialog_sure),"2");
        } else if (R.id.select_all_tv == v.getId()) { // 全选
            // allSelected true sends "0" to clear the page's checks; false sends "1" to select up
            // to 100.
            checkAllRadio(allSelected ? "0" : "1");
        } else if (R.id.move_tv == v.getId()) { // 搬家
            listenNativeSubmit();
        }
    }

    /**
     * Posted to the UI thread because the request hook calls it from WebView's background thread.
     */
    private void resetCheckedState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                allSelected = false;
                selectAllView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.select_all_normal, 0, 0, 0);
                moveButton.setEnabled(false);
                moveButton.setText("开始搬家(0)");
                ShapeUtils.setRoundBackground(moveButton, 0.0F, 0, 6, R.color.color_501d1d1d);
            }
        });
    }

    /**
     * The null and disposed checks make a second call, or a call before any polling, a no-op.
     */
    private void cancelPolling() {
        if (pollSubscription != null && !pollSubscription.isDisposed()) {
            pollSubscription.dispose();
            pollSubscription = null;
        }
    }

    /**
     * The isFinishing guard makes a second finish call return early, so the cleanup below runs
     * once. Cleanup follows super.finish: the app-wide caches are wiped, the WebView drops
     * history, form data and cache, and it loads about:blank.
     */
    @Override
    public void finish() {
        if (isFinishing()) return;
        super.finish();
        AMTApplication.removeAllActivity();
        // 清除webview缓存
        clearWebCache();
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
    }

    /**
     * Routes all four clickable views to onClick(View, Object).
     */
    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(titleBar.getRightTv(), this);
        ViewClickUtils.setOnClick(moveButton, this);
        ViewClickUtils.setOnClick(selectAllView, this);
    }

    /**
     * Reads the extras, binds views, configures the WebView, registers the bridges and the
     * WebViewClient, then loads the page. Registering with RxBus here pairs with unregister in
     * onDestroy.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        RxBus.getDefault().register(this);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        shopName = intent.getStringExtra("name");
        titleBar = findViewById(R.id.public_title_fl);
        selectAllView = findViewById(R.id.select_all_tv);
        moveButton = findViewById(R.id.move_tv);
        webView = findViewById(R.id.pw);

        if (!TextUtils.isEmpty(shopName)) {
            titleBar.setTitleTv(shopName);
        }
        // The right title text opens the clear-history confirm in onClick.
        titleBar.setRightText(0, "恢复");
        moveButton.setEnabled(false);
        // The move button starts disabled with the faded background until CheckCountBridge reports
        // a count above zero.
        ShapeUtils.setRoundBackground(moveButton, 0.0F, 0, 6, R.color.color_501d1d1d);

        // JavaScript must be on for every injected script, and DOM storage backs the localStorage
        // 'checkIds' list that marks moved items.
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //允许js自动打开窗口
            webSettings.setJavaScriptEnabled(true);  //打开js
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // 优先使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // 启用DOM storage
            webSettings.setDomStorageEnabled(true);
            // 配置数据库可用
            webSettings.setDatabaseEnabled(true);

        }

        // Blocks http resources inside https pages on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //https页面内不加载http资源
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 允许file URL跨域访问，旧版本通过反射设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        } else {
            // Below JELLY_BEAN the setter is found and called by reflection; any failure is only
            // printed and the setting stays as it was.
            try {
                Class<?> clazz = webView.getSettings().getClass();
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), true);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Remote debugging of web contents follows the app's FLAG_DEBUGGABLE bit, so it is on only
        // in debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // These names must match the window.<name> objects the injected scripts call: checkCount,
        // checkData, shopName, maxValue and hasMove.
        webView.addJavascriptInterface(new CheckCountBridge(), "checkCount");
        webView.addJavascriptInterface(new CheckDataBridge(), "checkData");
        webView.addJavascriptInterface(new ShopNameBridge(), "shopName");
        webView.addJavascriptInterface(new MoveBridge(), "hasMove");
        webView.addJavascriptInterface(new MaxValueBridge(), "maxValue");

        // Chrome client that asks the page for the shop name when a shop_detail page finishes
        // loading.
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String s) {
                super.onLoadResource(view, s);
            }

            @Override
            public void onPageFinished(WebView view, String s) {
                super.onPageFinished(view, s);
            }

            @Override
            public void onPageStarted(WebView view, String s, Bitmap bitmap) {
                super.onPageStarted(view, s, bitmap);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Every SSL error cancels the request instead of proceeding.
                sslErrorHandler.cancel();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //https页面内不加载http资源
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String request) {
                hideBottom();
                if (request.contains(".szwego.com/album/personal/new")) {
                    inThemeDetail = false;
                    startPolling(view, false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            allSelected = false;
                            selectAllView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.select_all_normal, 0, 0, 0);
                        }
                    });
                } else if (request.contains(".szwego.com/album/personal/all")) {
                    needsRadioInit = true;
                    resetCheckedState();
                } else if (request.contains(".szwego.com/album/personal/video")) {
                    needsRadioInit = true;
                    resetCheckedState();
                } else if (request.contains(".szwego.com/album/personal/image")) {
                    needsRadioInit = true;
                    resetCheckedState();
                } else if (request.contains("shop_detail")) {
                    needsRadioInit = true;
                    inThemeDetail = false;
                } else if (request.contains("theme_detail")) {
                    needsRadioInit = true;
                    inThemeDetail = true;
                } else if (request.contains("weui-bb8822dbac.css")) {
                    // These stylesheet requests signal a list page rendering, which is when
                    // checkboxes are injected with isShopData true.
                    if (!inThemeDetail) {
                        startPolling(view, true);
                    }
                } else if (request.contains("tdui-d91bb8aee2.css")) {
                    if (!inThemeDetail) {
                        startPolling(view, true);
                    }
                } else if (request.contains("swiper-41c9a71eed.min.4.0.2.css")) {
                    if (!inThemeDetail) {
                        startPolling(view, true);
                    }
                }

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 相册域名之外的链接交给系统浏览器打开
                String host = Uri.parse(url).getHost();
                if (host == null || (!host.equals(Uri.parse(WSXCCopyWebActivity.this.url).getHost()) && !host.endsWith(".szwego.com"))) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                    }
                    return true;
                }
                return false;
            }
        });
        // 加载时带上 no-cache 请求头
        Map<String, String> map = new HashMap<>();
        // The no-cache header goes only on this first load; later navigations follow the
        // LOAD_CACHE_ELSE_NETWORK cache mode.
        map.put("Cache-control", "no-cache");
        webView.loadUrl(url, map);
    }

    /**
     * Same back behaviour as the left title icon: web history first, then the default back action.
     */
    @Override
    public void onBackPressed() {
        // 如果有历史记录，返回上一页
        if (canGoBackWeb()) {
            goBackWeb();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stops RxBus delivery and polling before the base teardown so no handler or tick calls
     * addRadio on a destroyed activity.
     */
    @Override
    public void onDestroy() {
        RxBus.getDefault().unregister(this);
        // 清除定时任务
        cancelPolling();
        try {
            if (webView != null) {
                webView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * RxBus code 131 simply reloads the current page.
     */
    @RxSubscribe(code = 131, observeOnThread = EventThread.MAIN)
    public void refreshUrl(String str) {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * RxBus code 133 saves the moved ids, then reloads so boxes for those ids come back disabled.
     * The handler runs on the main thread, where runOnUiThread runs its block at once, so the
     * saveMove script is sent before the reload.
     */
    @RxSubscribe(code = 133, observeOnThread = EventThread.MAIN)
    public void save(String str) {
        saveMove();
        if (webView != null) {
            webView.reload();
        }
    }


    /**
     * RxBus code 130, the confirm dialog's request code, clears checkIds and then reloads so every
     * item is selectable again.
     */
    @RxSubscribe(code = 130, observeOnThread = EventThread.MAIN)
    public void delHistory(String str) {
        delHistory();
        if (webView != null) {
            webView.reload();
        }
    }


    /**
     * Receives the selected count from handleCheckboxEvent; the bridge call arrives off the UI
     * thread, so view changes are posted.
     */
    final class CheckCountBridge {
        @JavascriptInterface
        public void updateCheckedCount(final String count) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For example "3" enables the button with text "开始搬家(3)" and the solid
                    // background; zero or less disables it and shows 0.
                    if (Integer.parseInt(count) > 0) {
                        moveButton.setEnabled(true);
                        moveButton.setText("开始搬家(" + count + ")");
                        ShapeUtils.setRoundBackground(moveButton, 0.0F, 0, 6, R.color.color_1d1d1d);
                    } else {
                        moveButton.setEnabled(false);
                        moveButton.setText("开始搬家(" + 0 + ")");
                        ShapeUtils.setRoundBackground(moveButton, 0.0F, 0, 6, R.color.color_501d1d1d);
                    }

                }
            });
        }
    }

    /**
     * Exposed to the page as window.hasMove; shows a toast that the record was already moved.
     */
    final class MoveBridge {
        @JavascriptInterface
        public void hasMove() {
            ToastUtils.show("你已经搬过这条记录了");
        }
    }

    /**
     * Called by the injected script whenever a check would go past the 100-item cap.
     */
    final class MaxValueBridge {
        @JavascriptInterface
        public void hasMax() {
            ToastUtils.show("一次最多搬100条记录");
        }
    }

    /**
     * Empty names are ignored. Otherwise the name is stored, the title is set on the UI thread,
     * and the name is written into the first url-search row found for the current url.
     */
    final class ShopNameBridge {
        @JavascriptInterface
        public void getName(final String name) {
            if (!TextUtils.isEmpty(name)) {
                shopName = name;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (titleBar != null) {
                            titleBar.setTitleTv(name);
                        }
                    }
                });
                List<WsUrlSearchBean> list = WsUrlSearchDao.getInstance().queryByUrl(url);
                WsUrlSearchBean bean = list.get(0);
                bean.setName(name);
                WsUrlSearchDao.getInstance().update(bean);
            }
        }
    }

    /**
     * Turns the JSON array into an ArrayList of WSXCBean, hands it to AMTApplication, and opens
     * WsGoodSettingActivity. If parsing fails, the error is only printed and no screen opens.
     */
    final class CheckDataBridge {
        @JavascriptInterface
        public void listenNativeSubmit2(String data) {
            ObjectMapper objectMapper = new ObjectMapper();
            CollectionType javaType = objectMapper.getTypeFactory().
                    constructCollectionType(ArrayList.class, WSXCBean.class);

            ArrayList<WSXCBean> settings;
            try {
                settings = objectMapper.readValue(data, javaType);
                AMTApplication.setWsxcBeans(settings);

                IntentUtils.startActivity(WSXCCopyWebActivity.this, WsGoodSettingActivity.class, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * At 100% progress on the shop_detail route it runs the same shop-name script as startPolling;
     * the base call still runs afterwards.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView mWebView, int newProgress) {
            if (newProgress == 100 && mWebView.getUrl().contains(".szwego.com/static/index.html#/shop_detail")) {
                mWebView.loadUrl("javascript:window.shopName.getName(" +
                        "document.getElementsByClassName('word-break ellipsis-two text-center')[0].innerHTML" +
                        ");");
            }
            super.onProgressChanged(mWebView, newProgress);
        }
    }


}

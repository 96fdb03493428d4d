/*
 * Hosts the app's H5 shop page in a WebView and connects it to native features. JavaScript bridges
 * let the page start update checks, image saving and sharing, WeChat login, WeChat and Alipay
 * payments, login-state storage and status-bar styling; native code writes results back into the
 * page through javascript: URLs or evaluateJavascript. On first launch, SDK setup, RxBus
 * registration and the three presenter requests wait until the page reports that the privacy
 * agreement was accepted; on later launches they run at startup. Permission results, photo picks
 * and payment results return as RxBus events whose integer codes match the codes passed when each
 * flow started, and presenter results arrive in onSuccess and onError, routed by tag.
 */
package com.brarolia.wshypf.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.darsh.multipleimageselect.models.Image;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mob.MobSDK;
import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.SupportBean;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.bean.VersionInfo;
import com.brarolia.wshypf.common.base.ActivityCallback;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.common.dialog.UpdateDialog;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.pay.AliPayHelper;
import com.brarolia.wshypf.pay.WxPayHelper;
import com.brarolia.wshypf.presenter.IndexImgPresenter;
import com.brarolia.wshypf.presenter.BindJpushPresenter;
import com.brarolia.wshypf.presenter.SupportListPresenter;
import com.brarolia.wshypf.presenter.UpdatePresenter;
import com.brarolia.wshypf.rxbus.BaseBus;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.share.ShareLoginListener;
import com.brarolia.wshypf.share.ShareLoginHelper;
import com.brarolia.wshypf.ui.widget.ProgressWebView;
import com.brarolia.wshypf.update.AppUpdater;
import com.brarolia.wshypf.utils.AppManager;
import com.brarolia.wshypf.utils.DensityUtils;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.AppUtils;
import com.brarolia.wshypf.utils.ImageSaver;
import com.brarolia.wshypf.utils.MediaUtils;
import com.brarolia.wshypf.utils.PermissionUtils;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.utils.StatusBarUtils;
import com.brarolia.wshypf.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * As the ActivityCallback passed to each presenter, it receives their results in onSuccess and
 * onError, which tell requests apart only by the tag string each presenter was built with.
 */
public class WebViewActivity extends BaseActivity implements ActivityCallback {

  private ProgressWebView webView;
  /**
   * Start URL, set in initData. Its host is the only host shouldOverrideUrlLoading keeps inside
   * the WebView.
   */
  private String webUrl;
  /**
   * Time in milliseconds of the last back press that showed the exit hint; 0 means the first back
   * press always shows the hint.
   */
  private long lastBackPressTime = 0;
  /**
   * Target Uri prepared in openCameraForPhoto, later returned to the page by photoSelect when a
   * picked image has no path.
   */
  private Uri cameraImageUri;
  /**
   * Pending answer to the page's file input. It is set in onShowFileChooser and set back to null
   * once a value or a cancel (null) has been delivered, so each request is answered once.
   */
  private ValueCallback<Uri[]> fileChooserCallback;
  /**
   * Maximum number of images passed to the photo picker; the page can change it through
   * setPhotoNum, and it stays 9 otherwise.
   */
  int photoNum = 9;
  /**
   * Kept alongside downloadMode so that, after the storage permission request on older Android,
   * the code-58 handler can restart the download with the same URL.
   */
  String imageUrl;
  /**
   * 0 means save the image to the gallery only; any other value saves it through ImageSaver and
   * then shares it to WeChat.
   */
  int downloadMode = 0;

  UpdatePresenter versionPresenter;
  String versionUpdateTag = "versionUpdate";
  /**
   * Becomes true once the page asks for an update check; from then on, "already latest" toasts are
   * shown. No shown code sets it back to false.
   */
  boolean manualCheck = false;
  private UpdateDialog updateDialog;
  /**
   * Last version result from the update presenter, read again in writeExternalStorage after the
   * permission grant.
   */
  VersionInfo versionInfo;

  SupportListPresenter supportPresenter;
  String supportTag = "SupportListPresenter";

  IndexImgPresenter indexImgPresenter;
  String indexImgTag = "IndexImgPresenter";

  private ShareLoginHelper shareLoginHelper;
  /**
   * Receives the result of the WeChat authorization started in authPlatform. On success it copies
   * the nickname, avatar and union id into the page's localStorage.
   */
  ShareLoginListener shareCallback = new ShareLoginListener() {
    @Override
    public boolean onComplete(String platformName, HashMap<String, Object> hashMap) {
      // Looks the platform up again by name so its stored account data can be read.
      Platform platform = ShareSDK.getPlatform(platformName);
      if (platform != null) {
        // Appending "" turns a missing value into the text "null" instead of a null reference.
        wxNickname = platform.getDb().get("nickname") + "";
        wxHeadImg = platform.getDb().get("icon") + "";
        //微信用户唯一标识
        wxUnionId = platform.getDb().get("unionid");

        // Form for old WebViews: a javascript: URL that wraps the three localStorage writes in a
        // function and runs it immediately.
        final String wxUserInfo = "javascript:(function(){var localStorage = window.localStorage;" +
            "localStorage.setItem('wx_nickname', '" + escapeJs(wxNickname) + "');" +
            "localStorage.setItem('wx_headimg', '" + escapeJs(wxHeadImg) + "');" +
            "localStorage.setItem('wx_openid', '" + escapeJs(wxUnionId) + "');" +
            "})()";
        // Same writes as plain script for evaluateJavascript. Each value goes through escapeJs so
        // that a quote in a nickname cannot end the single-quoted string early.
        final String wxUserInfoH5 = "window.localStorage.setItem('wx_nickname', '" + escapeJs(wxNickname) + "');" +
            "window.localStorage.setItem('wx_headimg', '" + escapeJs(wxHeadImg) + "');" +
            "window.localStorage.setItem('wx_openid', '" + escapeJs(wxUnionId) + "');";

        // From KitKat on, the script runs in the current page without navigating. The older path
        // loads the javascript: URL and then reloads so the page sees the new storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          webView.evaluateJavascript(wxUserInfoH5, null);
        } else {
          webView.loadUrl(wxUserInfo);
          webView.reload();
        }
      }
      // Each of the three listener methods returns false, so the helper gets the same return value
      // in every case.
      return false;
    }

    @Override
    public boolean onError() {
      return false;
    }

    @Override
    public boolean onCancel() {
      return false;
    }
  };
  /**
   * Last WeChat profile values, written by shareCallback and otherwise unused.
   */
  private String wxNickname, wxHeadImg, wxUnionId;

  BindJpushPresenter jpushPresenter;
  String jpushTag = "bindJpush";

  /**
   * 转义要放入js单引号字符串中的值
   */
  private static String escapeJs(String value) {
    // Order matters: backslashes are doubled first, so the backslashes added for quotes and line
    // breaks are not doubled again. Example: it's becomes it\'s, and a null value becomes the text
    // null.
    return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
        .replace("\n", "\\n").replace("\r", "\\r");
  }

  private void initThirdPartySdks() {
    BaseBus.config(AndroidSchedulers.mainThread(), null);
    // Registering here is what activates every @RxSubscribe method in this class; onDestroy
    // unregisters.
    RxBus.getDefault().register(this);
    //jpush
    JCollectionAuth.enableAutoWakeup(WebViewActivity.this, false);
    // The JPush auto-wakeup and authorization flags are set before JPushInterface.init is called.
    JPushInterface.setDebugMode(true);
    JCollectionAuth.setAuth(WebViewActivity.this, true);
    JPushInterface.init(WebViewActivity.this);
    //登录用户ID清空
    SpUtils.put("KEY_LOGIN_USERID", "0");
    //第一次进入app
    SpUtils.put("KEY_FIRST_INTER", false);
    //清空登录用户实体类
    AMTApplication.setUserInfo(null);
    //设置是否是登陆状态
    SpUtils.put("KEY_IS_LOGIN", false);
    //初始化SP中的版本信息
    SpUtils.put("KEY_VERSION", DensityUtils.getVersionName(this));

    //ShareSdk
    MobSDK.submitPolicyGrantResult(true, null);

    //检查更新
    versionPresenter = new UpdatePresenter(versionUpdateTag, this);
    // Each presenter reports back through onSuccess or onError with its own tag; the three
    // requests are independent, so their answers may come in any order.
    versionPresenter.request();

    //服务列表
    supportPresenter = new SupportListPresenter(supportTag, this);
    supportPresenter.request();

    //首页图片列表
    indexImgPresenter = new IndexImgPresenter(indexImgTag, this);
    indexImgPresenter.request();
  }

  private void saveImageFromUrl(final String url) {
    // Downloads the image and then saves it, shares it or scans it into the gallery, depending on
    // downloadMode. Outcomes reach the page only through downloadSuc or downloadFail.
    Observable.create(new ObservableOnSubscribe<File>() {
      @Override
      public void subscribe(ObservableEmitter<File> e) {
        try {
          // Glide's get() blocks until the file is cached, which is why the subscription runs on
          // the io scheduler.
          File file = Glide
              .with(WebViewActivity.this)
              .load(url)
              .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
              .get();
          // Only one item is emitted, and only on success. On failure, onComplete ends the stream
          // so the consumer below never runs, and the error consumer stays unused.
          e.onNext(file);
        } catch (Exception error) {
          if (downloadMode == 0) {
            downloadFail();
          } else {
            downloadFail();
          }
          error.printStackTrace();
          // The failure has already been reported to the page through downloadFail, so the stream
          // is completed instead of sent down as an error.
          e.onComplete();
        }
      }
    }).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(new Consumer<File>() {

      @Override
      public void accept(File file) {
        // Share mode: the file is decoded to a Bitmap and handed to ImageSaver. A result of 0
        // reports success and shares the saved File that ImageSaver returns as content.
        if (downloadMode != 0) {
          Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
          new ImageSaver(new ImageSaver.Callback() {
            @Override
            public void onResult(int result, Object content) {
              if (result == 0) {
                downloadSuc();
                shareImageToWx((File) content);
              } else {
                downloadFail();
              }
            }
          }, WebViewActivity.this).save(bitmap);
        }
        // Save mode: the downloaded file counts as saved only when MediaUtils.scanFile returns
        // non-null.
        if (downloadMode == 0) {
          if (MediaUtils.scanFile(WebViewActivity.this, file) != null) {
            downloadSuc();
          } else {
            downloadFail();
          }
        }
      }
    }, new Consumer<Throwable>() {
      // Errors are ignored here because the emitter above never calls onError.
      @Override
      public void accept(Throwable throwable) {
      }
    });
  }

  final class JsUpdateBridge {
    /**
     * 检查更新
     */
    @JavascriptInterface
    public void checkUpdate() {
      // Setting manualCheck first makes every "no update" outcome in onSuccess and onError show
      // the already-latest toast for this check.
      manualCheck = true;
      versionPresenter = new UpdatePresenter(versionUpdateTag, WebViewActivity.this);
      versionPresenter.request();
    }
  }

  final class JsExitBridge {
    /**
     * 退出程序
     */
    @JavascriptInterface
    public void exitApp() {
      // Finishes every activity tracked by AppManager, not just this one.
      AppManager.getInstance().finishAll();
    }
  }

  final class JsDownloadImageBridge {
    /**
     * 下载图片
     *
     * @param url 图片信息
     */
    @JavascriptInterface
    public void downloadImg(String url) {
      // Mode and URL are stored before branching, because on older Android the download restarts
      // later from write_neicun_permission, which reads these fields.
      downloadMode = 0;
      imageUrl = url;
      // From Android Q on, the download starts at once; before Q, storage permission is requested
      // with code 58, the same code as the write_neicun_permission handler.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        //分区存储,不申请存储权限
        saveImageFromUrl(url);
      } else {
        //申请读写手机内部存储权限
        PermissionUtils.request(WebViewActivity.this, 58, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
    }
  }

  final class JsWxOpenBridge {
    /**
     * 打开微信
     */
    @JavascriptInterface
    public void openWx() {
      // Opens the launcher activity of the hard-coded WeChat package. NEW_TASK lets it start as
      // its own task; if the app is missing, only a toast is shown.
      if (AppUtils.isWxInstalled(WebViewActivity.this)) {
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivity(intent);
      } else {
        ToastUtils.show(R.string.install_wx_hint);
      }
    }
  }

  final class JsShareImageBridge {
    /**
     * 分享图片
     *
     * @param url 图片信息
     */
    @JavascriptInterface
    public void shareImgWx(String url) {
      imageUrl = url;
      // Mode 1 makes saveImageFromUrl save through ImageSaver and then call shareImageToWx.
      downloadMode = 1;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        //分区存储,不申请存储权限
        saveImageFromUrl(url);
      } else {
        //申请读写手机内部存储权限
        PermissionUtils.request(WebViewActivity.this, 58, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
    }
  }

  final class JsWxLoginBridge {
    /**
     * 微信登录
     */
    @JavascriptInterface
    public void wxLogin() {
      //微信登录
      authPlatform(Wechat.NAME);
    }
  }

  final class JsWxPayBridge {
    /**
     * 微信支付
     */
    @JavascriptInterface
    public void wxPay(String content) {
      // Stops early when WeChat is not installed, so WxPayHelper is never created.
      if (!AppUtils.isWxInstalled(WebViewActivity.this)) {
        ToastUtils.show(R.string.install_wx_hint);
        return;
      }
      // The content string from the page goes to the helper unchanged. Outcomes are handled by the
      // code-154 subscriber wxPay(int).
      WxPayHelper wxPayHelper = new WxPayHelper(WebViewActivity.this);
      wxPayHelper.subWXPayInfo(content);
    }
  }

  final class JsAliPayBridge {
    /**
     * 支付宝支付
     */
    @JavascriptInterface
    public void aliPay(String result) {
      if (!AppUtils.isAlipayInstalled(WebViewActivity.this)) {
        ToastUtils.show(R.string.install_zfb_hint);
        return;
      }
      // 155 matches the code of walletRecharge, which maps the payment status string to page
      // callbacks or toasts.
      AliPayHelper.pay(WebViewActivity.this, result, 155);

    }
  }

  final class JsShopManagerBridge {
    /**
     * 打开店铺管理
     */
    @JavascriptInterface
    public void openShopManager() {
      // Does nothing until loginUserInfo has stored a user, because the new screen needs the user
      // id.
      if (AMTApplication.getUserInfo() == null) {
        return;
      }
      Intent intent = new Intent(WebViewActivity.this, ShopManagerActivity.class);
      intent.putExtra("userId", AMTApplication.getUserInfo().getUserId());
      startActivity(intent);
    }
  }

  final class JsLoginInfoBridge {
    /**
     * 保存登录用户信息
     */
    @JavascriptInterface
    public void loginUserInfo(String content) {
      // Expects a JSON object that maps to UserInfo. Invalid JSON throws an IOException, which is
      // only printed, so neither the stored state nor the open screens change.
      ObjectMapper objectMapper = new ObjectMapper();
      try {
        // The parsed user is stored in the application and in SpUtils before other screens close
        // and before the JPush binding starts.
        UserInfo userInfo = objectMapper.readValue(content, UserInfo.class);
        AMTApplication.setUserInfo(userInfo);
        SpUtils.put("KEY_TOKEN", userInfo.getToken());
        //用户ID
        SpUtils.put("KEY_MAIN_USER_ID", userInfo.getUserId());
        //是否是vip
        SpUtils.put("KEY_IS_VIP", userInfo.getIs_vip());
        SpUtils.put("KEY_IS_DK", userInfo.getDk_is_vip());
        //设置是否是登陆状态
        SpUtils.put("KEY_IS_LOGIN", true);
        // 当前登录用户
        SpUtils.put("KEY_LOGIN_USERID", userInfo.getUserId());

        //登录成功，先清除原页面
        AppManager.getInstance().finishActivity(WebViewUserActivity.class);
        // Closes the login-related screens by class, then every other tracked activity, leaving
        // this one as the only screen.
        AppManager.getInstance().finishActivity(ChangeAccountActivity.class);
        AppManager.getInstance().finishOthers(WebViewActivity.this);

        //登录成功,进行JPush token 绑定
        jpushPresenter = new BindJpushPresenter(jpushTag, WebViewActivity.this);
        // Binding is started only after the login state above has been saved.
        jpushPresenter.bindJpush();

      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  final class JsAgreementBridge {
    /**
     * 同意隐私政策
     */
    @JavascriptInterface
    public void acceptPrivateAgreement() {
      //初始化第三方SDK
      initThirdPartySdks();
    }
  }

  final class JsDarkBarBridge {
    /**
     * 状态栏黑色
     */
    @JavascriptInterface
    public void StatusBarDarkMode() {
      // Bridge methods are called off the UI thread, so changes to the status bar are posted to
      // it.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          StatusBarUtils.setup(WebViewActivity.this);
          StatusBarUtils.setDark(WebViewActivity.this, true);
        }
      });
    }
  }

  final class JsLightBarBridge {
    /**
     * 状态栏白色
     */
    @JavascriptInterface
    public void StatusBarLightMode() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          StatusBarUtils.setup(WebViewActivity.this);
          StatusBarUtils.setDark(WebViewActivity.this, false);
        }
      });
    }
  }

  final class JsPhotoNumBridge {
    /**
     * 设置选取图片数量
     */
    @JavascriptInterface
    public void setPhotoNum(int num) {
      // The value is not checked; it is passed to PhotoActivity as the "num" extra in
      // openPhotoPicker.
      photoNum = num;
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void init() {
    // Configures the WebView before the first load; initData calls this before reloadPage so
    // settings, bridges and clients are in place for the first page.
    WebSettings mSettings = webView.getSettings();
    if (mSettings != null) {
      mSettings.setJavaScriptEnabled(true);
      //适应屏幕
      mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
      mSettings.setBuiltInZoomControls(true);
      mSettings.setDisplayZoomControls(false);
      //适应屏幕
      mSettings.setUseWideViewPort(true);
      mSettings.setLoadWithOverviewMode(true);
      //令Webview拥有缓存功能
      mSettings.setDomStorageEnabled(true);
      //设置默认编码
      mSettings.setDefaultTextEncodingName("UTF-8");
      mSettings.setAllowContentAccess(true);
      mSettings.setAllowFileAccess(true);
      // File URLs may not read other files or cross origins, although file and content access in
      // general stay on.
      mSettings.setAllowFileAccessFromFileURLs(false);
      mSettings.setAllowUniversalAccessFromFileURLs(false);
      mSettings.setSupportZoom(true);
      //设置userAgent
      mSettings.setUserAgentString("android_wshypf");
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // On Lollipop and later, HTTP resources inside an HTTPS page are blocked.
      mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
    // Remote debugging of the page is turned on only in builds marked debuggable in the manifest.
    WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

    //js调用java
    webView.addJavascriptInterface(new JsUpdateBridge(), "checkUpdate");
    // Each bridge object is exposed under the same name as its method, so the page calls, for
    // example, window.exitApp.exitApp().
    webView.addJavascriptInterface(new JsExitBridge(), "exitApp");
    webView.addJavascriptInterface(new JsDownloadImageBridge(), "downloadImg");
    webView.addJavascriptInterface(new JsWxOpenBridge(), "openWx");
    webView.addJavascriptInterface(new JsShareImageBridge(), "shareImgWx");
    webView.addJavascriptInterface(new JsWxLoginBridge(), "wxLogin");
    webView.addJavascriptInterface(new JsWxPayBridge(), "wxPay");
    webView.addJavascriptInterface(new JsAliPayBridge(), "aliPay");
    webView.addJavascriptInterface(new JsShopManagerBridge(), "openShopManager");
    webView.addJavascriptInterface(new JsLoginInfoBridge(), "loginUserInfo");
    webView.addJavascriptInterface(new JsAgreementBridge(), "acceptPrivateAgreement");
    webView.addJavascriptInterface(new JsDarkBarBridge(), "StatusBarDarkMode");
    webView.addJavascriptInterface(new JsLightBarBridge(), "StatusBarLightMode");
    webView.addJavascriptInterface(new JsPhotoNumBridge(), "setPhotoNum");

    //打开文件
    webView.setWebChromeClient(new FileChooserChromeClient());
    //页面加载
    webView.setWebViewClient(new PageWebViewClient());

    // Returning true consumes the long press, so the WebView's default long-press handling does
    // not run.
    webView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return true;
      }
    });

  }

  private class PageWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      //非http链接和其他域名的链接交给系统打开
      if (!url.startsWith("http:") && !url.startsWith("https:") || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(webUrl).getHost())) {
        // If no app can handle the intent, the exception is swallowed and the URL is still treated
        // as handled, so the WebView does not try to load it.
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          startActivity(intent);
        } catch (Exception e) {
        }
        return true;
      }
      return false;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // Any certificate error cancels the load; there is no way to proceed.
      handler.cancel();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      // Runs after every finished page load, so the model and version are in localStorage on each
      // page, including after reloads.
      super.onPageFinished(view, url);
      //通过js方法将手机型号信息传递给js
      injectPhoneModel();
      //通过js方法将app版本号传递js
      injectAppVersion();
    }


  }

  public void reloadPage() {
    // Guards against being called before initView has found the WebView.
    if (webView == null) {
      return;
    }
    webView.loadUrl(webUrl);
  }

  /**
   * 注入手机型号，传递给js
   */
  private void injectPhoneModel() {
    String model = AppUtils.getModel();

    // Older-WebView form using a javascript: URL. The model string goes into the single quotes as
    // is, without escapeJs.
    final String cmd = "javascript:(function(){var localStorage = window.localStorage;" +
        "localStorage.setItem('phone_model', '" + model + "')" +
        "})()";

    // Form used with evaluateJavascript from KitKat on.
    final String cmd1 = "window.localStorage.setItem('phone_model', '" + model + "')";
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      webView.evaluateJavascript(cmd1, null);
    } else {
      webView.loadUrl(cmd);
      webView.reload();
    }
  }

  /**
   * 注入app版本号，传递给js
   */
  private void injectAppVersion() {
    // Formats the stored KEY_VERSION, written in initThirdPartySdks, through the about_version
    // string resource. Before that runs, the empty default is used.
    String version = AppUtils.getString(R.string.about_version,
        (String) SpUtils.get("KEY_VERSION", ""));
    final String cmd = "javascript:(function(){var localStorage = window.localStorage;" +
        "localStorage.setItem('wshypf_version', '" + version + "')" +
        "})()";

    // Sets wshypf_version in localStorage without navigating away; the older path below loads a
    // javascript: URL and then reloads.
    final String cmd1 = "window.localStorage.setItem('wshypf_version', '" + version + "')";
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      webView.evaluateJavascript(cmd1, null);
    } else {
      webView.loadUrl(cmd);
      webView.reload();
    }
  }

  /**
   * 第三方平台授权
   */
  private void authPlatform(String name) {
    // Creates a new helper for each login attempt; its result comes back through shareCallback.
    shareLoginHelper = new ShareLoginHelper();

    shareLoginHelper.setPlatform(name);

    shareLoginHelper.setListener(shareCallback);

    shareLoginHelper.authorize(WebViewActivity.this);
  }


  /**
   * 准备拍照文件并申请相机权限
   */
  private void openCameraForPhoto() {
    // Names the capture file by the current time in milliseconds, for example 1700000000000.jpg at
    // the root of external storage.
    String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg";
    File file = new File(filePath);
    cameraImageUri = Uri.fromFile(file);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      cameraImageUri = FileProvider.getUriForFile(this, this.getPackageName() + ".h5.fileprovider", file);
    }
    // Code 250 matches camera_permission, which opens the picker or cancels the pending chooser.
    PermissionUtils.request(this, 250, Manifest.permission.CAMERA);
  }

  /**
   * Answers the page's file chooser with null, which the WebView treats as cancelled, and clears
   * the callback so it cannot be answered twice.
   */
  @RxSubscribe(code = 296, observeOnThread = EventThread.MAIN)
  private void cancelFilePathCallback(String in) {
    if (fileChooserCallback != null) {
      fileChooserCallback.onReceiveValue(null);
      fileChooserCallback = null;
    }
  }


  /**
   * 开启版本更新下载
   */
  private void startAppUpdate(VersionInfo versionInfo) {
    // The download URL comes from the last update response; versionInfo must be set before this
    // runs.
    AppUpdater.download(this, versionInfo.getUpdurl());
  }


  private class FileChooserChromeClient extends WebChromeClient {


    /**
     * Ignores the accept types and modes in fileChooserParams: every file input goes to the
     * camera-permission and photo-picker flow.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
      // Stored so the RxBus handlers can answer later; returning true tells the WebView the app
      // will deliver the result.
      fileChooserCallback = filePathCallback;
      openCameraForPhoto();
      return true;
    }
  }


  @Override
  protected int getLayoutId() {
    return R.layout.activity_webview_shell;
  }

  @Override
  protected int getTitleMode() {
    return 0;
  }

  @Override
  public void initData() {
    // Its host also sets the navigation limit in shouldOverrideUrlLoading.
    webUrl = "http://shop.example/h5/index";

    //初始化webview控件
    init();
    //更新webview
    reloadPage();
    // KEY_FIRST_INTER defaults to true, so on a fresh install setup waits for the page's
    // acceptPrivateAgreement call. initThirdPartySdks stores false, so later launches run setup
    // here.
    if ((boolean) SpUtils.get("KEY_FIRST_INTER", true)) {
      //第一次进来,同意隐私政策后再初始化第三方sdk
    } else {
      //不是第一次进来
      initThirdPartySdks();
    }
  }

  @Override
  public void initView(Bundle savedInstanceState) {

    // Only looks up the view; settings and the first load happen in initData.
    webView = findViewById(R.id.webview);
  }

  @Override
  public void onClick(View view, Object o) {
  }


  @Override
  public void onLogout() {
  }

  @Override
  public void onTokenUpdated(String s) {

  }

  @Override
  public void onUserUpdated(String value) {

  }

  @Override
  public void onDestroy() {
    // Unregisters first so no RxBus event reaches handlers that use the WebView while it is being
    // torn down.
    RxBus.getDefault().unregister(this);
    if (webView != null) {
      // The WebView is detached from its parent before it is stopped, cleared and destroyed.
      ViewParent parent = webView.getParent();
      if (parent != null) {
        ((ViewGroup) parent).removeView(webView);
      }
      webView.stopLoading();
      webView.getSettings().setJavaScriptEnabled(false);
      webView.clearHistory();
      webView.clearView();
      webView.removeAllViews();
      webView.destroy();
    }
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the back key is handled here; other keys go to the default handling.
    if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
    // Back first moves through the page's own history and only reaches the exit logic on the first
    // page.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    // Exit needs two presses within 2000 ms. For example, a press at 10000 ms shows the hint and
    // is stored; a second at 11500 ms (1500 ms later) closes everything, while one at 12500 ms
    // shows the hint again.
    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
      ToastUtils.show(R.string.double_click_exit_hint);
      lastBackPressTime = System.currentTimeMillis();
      return true;
    } else {
      // After finishAll, execution falls through to the default key handling below.
      AppManager.getInstance().finishAll();
    }
    return super.onKeyDown(keyCode, event);
  }

  @RxSubscribe(code = 17, observeOnThread = EventThread.MAIN)
  public void photoSelect(ArrayList<Image> images) {
    // Code 17 matches the rxBusCode extra passed to PhotoActivity in openPhotoPicker.
    Uri[] uris = new Uri[images.size()];
    for (int i = 0; i < images.size(); i++) {
      // One image with an empty path discards the whole selection. For example, three images with
      // the second path empty send back only cameraImageUri.
      if (TextUtils.isEmpty(images.get(i).path)) {
        uris = null;
        break;
      } else {
        uris[i] = Uri.fromFile(new File(images.get(i).path));
      }
    }
    // With no chooser waiting, the selection is dropped.
    if (fileChooserCallback == null) {
      return;
    }
    if (uris != null) {
      fileChooserCallback.onReceiveValue(uris);
    } else {
      // Falls back to the Uri prepared in openCameraForPhoto.
      fileChooserCallback.onReceiveValue(new Uri[]{cameraImageUri});
    }
    // Cleared so the same callback is never answered twice.
    fileChooserCallback = null;
  }

  @RxSubscribe(code = 250, observeOnThread = EventThread.MAIN)
  public void camera_permission(String in) {
    // "1" is treated as granted; any other value cancels the pending chooser so the page is not
    // left waiting, then offers the settings dialog.
    if ("1".equals(in)) {
      //相机授权
      openPhotoPicker();
    } else {
      cancelFilePathCallback("");
      //权限被拒绝
      showConfirmDialog(301, "相机跟相册权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true, 8);
    }
  }

  /**
   * Starts the picker with the current photoNum limit; the chosen images return to photoSelect.
   */
  public void openPhotoPicker() {
    Intent photoPickerIntent = new Intent(this, PhotoActivity.class);
    // photoNum is read here, when the picker opens, so a setPhotoNum call after this does not
    // change an open picker.
    photoPickerIntent.putExtra("num", photoNum);
    photoPickerIntent.putExtra("rxBusCode", 17);
    startActivity(photoPickerIntent);
  }

  /**
   * Code 301 is the confirm code used by every permission-denied dialog in this class.
   */
  @RxSubscribe(code = 301, observeOnThread = EventThread.MAIN)
  public void openAppSettings(String in) {
    IntentUtils.openAppSettings(this);
  }

  /**
   * Code 302 is the confirm code of the dialog shown by showNoStorage and opens the
   * all-files-access settings screen, which requires Android R.
   */
  @RxSubscribe(code = 302, observeOnThread = EventThread.MAIN)
  @RequiresApi(api = Build.VERSION_CODES.R)
  public void setStorage(String in) {
    Intent intent = new Intent();
    intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
    startActivity(intent);
  }

  /**
   * Shows a dialog whose confirm action is code 302, handled by setStorage.
   */
  @RxSubscribe(code = 303, observeOnThread = EventThread.MAIN)
  public void showNoStorage(String in) {
    //没有获取所有文件的管理权限,手动前往设置权限
    showConfirmDialog(302, "本应用需要获取访问所有文件权限，请给予此权限，否则无法使用本应用", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true, 8);
  }


  /******此页面进入，其他界面会调***********/
  @RxSubscribe(code = 297, observeOnThread = EventThread.MAIN)
  public void changeAccount(final String account) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The account value is placed in the call without quotes, so the page gets it as a
        // JavaScript expression; for example, 42 becomes window.changeAccount(42).
        String changeAccountJs = "javascript:function changeAccountApp() {window.changeAccount(" + account + ");};";
        webView.loadUrl(changeAccountJs);
        webView.loadUrl("javascript:changeAccountApp();");
      }
    });
  }

  /************支付回调***********/
  @JavascriptInterface
  private void aliPaySuc() {
    // Defines a global function in the page and then calls it with a second javascript: URL.
    // Posting to the UI thread allows this to be called from any thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Calls the page's window.webAliPaySuc; the page must define that function for the call to
        // have any effect.
        String aliPaySuc = "javascript:function aliPaySuc() {window.webAliPaySuc();};";
        webView.loadUrl(aliPaySuc);
        webView.loadUrl("javascript:aliPaySuc();");
      }
    });
  }

  @JavascriptInterface
  private void wxPaySuc() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String wxSuc = "javascript:function wxPaySuc() {window.webWxPaySuc();};";
        webView.loadUrl(wxSuc);
        webView.loadUrl("javascript:wxPaySuc();");
      }
    });
  }

  /************图片下载回调***********/
  @JavascriptInterface
  private void downloadFail() {
    // Called from the RxJava worker threads in saveImageFromUrl, so the WebView calls are posted
    // to the UI thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String fail = "javascript:function downloadFail() {window.webDownloadFail();};";
        webView.loadUrl(fail);
        webView.loadUrl("javascript:downloadFail();");
      }
    });
  }

  /**
   * Starts WeChat's image-share screen with the saved file; called from the ImageSaver callback,
   * so the intent is sent on the UI thread.
   */
  private void shareImageToWx(final File image) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // WeChat is checked here as well as before the download, in case it was removed in
        // between.
        if (!AppUtils.isWxInstalled(WebViewActivity.this)) {
          ToastUtils.show(R.string.install_wx_hint);
          return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.setType("image/*");
        // The file is offered through the same FileProvider authority as the camera Uri.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(WebViewActivity.this, getPackageName() + ".h5.fileprovider", image));
        // Grants read access so the receiving app can open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
      }
    });
  }

  @JavascriptInterface
  private void downloadSuc() {
    // Same two-step define-then-call pattern as downloadFail, calling the page's
    // window.webDownloadSuc.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String suc = "javascript:function downloadSuc() {window.webDownloadSuc();};";
        webView.loadUrl(suc);
        webView.loadUrl("javascript:downloadSuc();");
      }
    });
  }


  @Override
  public void onSuccess(String tag, Object object) {
    // Unknown tags, including the JPush binding tag, fall through and are ignored.
    if (TextUtils.equals(versionUpdateTag, tag)) {
      versionInfo = (VersionInfo) object;
      String versionName = DensityUtils.getVersionName(this);
      // Dots are removed only to test whether a version exists. For example, 1.2.3 becomes 123 and
      // counts, while a version made only of dots becomes empty and is treated as already latest.
      String serviceVersion = versionInfo.getNewversion().replaceAll("\\.", "");
      if (!TextUtils.isEmpty(serviceVersion)) {
        // The server version is saved as returned, with its dots, before it is compared.
        SpUtils.put("KEY_SERVICE_VERSION", versionInfo.getNewversion());
        // A dialog is shown only when the local version is older, updtype is not "0" and the URL
        // ends in .apk. If any check fails, the result is reported only as already latest.
        if (DensityUtils.isOlderVersion(versionName, versionInfo.getNewversion())) {
          //需要更新
          if (versionInfo != null && !"0".equals(versionInfo.getUpdtype()) && versionInfo.getUpdurl().endsWith(".apk")) {
            // The dialog receives the new version, notes and update type; it is shown before init
            // is called.
            updateDialog = new UpdateDialog(WebViewActivity.this, versionInfo.getNewversion(), versionInfo.getUpdinfo(), versionInfo.getUpdtype());
            updateDialog.setDialogClickListener(new DialogClickListener() {
              @Override
              public void onClick(View view, Object item) {
                switch (view.getId()) {
                  case R.id.dialog_update_now:
                    // From Q on, the download starts at once; before Q, storage permission is
                    // requested with code 141, the code of writeExternalStorage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                      //分区存储,不申请存储权限
                      startAppUpdate(versionInfo);
                    } else {
                      //申请读写手机内部存储权限
                      PermissionUtils.request(WebViewActivity.this, 141, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    break;
                }
              }
            });
            updateDialog.show();
            updateDialog.init();
          } else {
            // The already-latest toast appears only after checkUpdate has set manualCheck.
            if (manualCheck) {
              ToastUtils.show("已经是最新版本");
            }
          }
        } else {
          if (manualCheck) {
            ToastUtils.show("已经是最新版本");
          }
        }
      } else {
        if (manualCheck) {
          ToastUtils.show("已经是最新版本");
        }
      }
    } else if (TextUtils.equals(supportTag, tag)) {
      // The list is read only when it has at least four entries; for example, a three-item list
      // saves nothing.
      List<SupportBean> list = (List<SupportBean>) object;
      // Entries are matched by service name. The first check is a substring match and the others
      // are exact, and an entry with an unmatched name is skipped.
      if (list != null && list.size() >= 4) {
        for (int i = 0; i < list.size(); i++) {
          // Content and image URL are saved with + "", so missing values are stored as the text
          // null.
          if (list.get(i).getService_name().contains("天无理由")) {
            SpUtils.put("KEY_SEVEN_CONTENT", list.get(i).getService_content() + "");
            SpUtils.put("KEY_SEVEN_IMG", list.get(i).getService_img_url() + "");
          } else if (TextUtils.equals("支持换码",
              list.get(i).getService_name())) {
            SpUtils.put("KEY_HUANMA_CONTENT", list.get(i).getService_content() + "");
            SpUtils.put("KEY_HUANMA_IMG", list.get(i).getService_img_url() + "");
          } else if (TextUtils.equals("支持换款",
              list.get(i).getService_name())) {
            SpUtils.put("KEY_HUANKUAN_CONTENT", list.get(i).getService_content() + "");
            SpUtils.put("KEY_HUANKUAN_IMG", list.get(i).getService_img_url() + "");
          } else if (TextUtils.equals("实名认证",
              list.get(i).getService_name())) {
            SpUtils.put("KEY_AUTH_IMG", list.get(i).getService_img_url() + "");
          }
        }
      }
    }

  }

  @Override
  public void onError(String tag, String code, String errorMsg) {
    // Nothing is shown once the activity is finishing.
    if (!isFinishing()) {
      if (TextUtils.equals(versionUpdateTag, tag)) {
        if (manualCheck) {
          ToastUtils.show("已经是最新版本");
        }
      } else {
        // Errors from the service-list, index-image and JPush presenters show the server's
        // message. A failed update check is reported only as already latest, and only after
        // checkUpdate.
        showToast(errorMsg);
      }
    }
  }


  @RxSubscribe(code = 58, observeOnThread = EventThread.MAIN)
  public void write_neicun_permission(String in) {
    // A grant restarts the download with the URL and mode saved by the bridge that requested
    // permission.
    if ("1".equals(in)) {
      //存储授权
      saveImageFromUrl(imageUrl);
    } else {
      //权限被拒绝
      showConfirmDialog(301, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true, 8);
    }
  }

  @RxSubscribe(code = 141, observeOnThread = EventThread.MAIN)
  public void writeExternalStorage(String in) {
    // On a grant, the update download starts with the versionInfo stored by onSuccess.
    if ("1".equals(in)) {
      //存储授权
      startAppUpdate(versionInfo);
    } else {
      //权限被拒绝
      showConfirmDialog(301, "读写手机内部存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true, 8);
    }
  }


  @RxSubscribe(code = 154, observeOnThread = EventThread.MAIN)
  public void wxPay(int info) {
    // 0 is success and calls the page's wxPaySuc path; -2 shows the cancelled toast; every other
    // value shows the failure toast.
    switch (info) {
      case 0:
        wxPaySuc();
        break;
      // For example, a result of -1 falls through to the default failure toast.
      case -2:
        //用户取消
        ToastUtils.show(R.string.pay_result_cancel);
        break;
      default:
        //支付失败
        ToastUtils.show(R.string.pay_result_fail);
        break;
    }
  }

  /**
   * 支付宝支付回调
   */

  @RxSubscribe(code = 155, observeOnThread = EventThread.MAIN)
  public void walletRecharge(String code) {
    // Only "9000" calls the page. "8000" shows the in-progress toast, "6001" the cancelled toast,
    // and any other string, null included, the failure toast.
    if (TextUtils.equals(code, "9000")) {
      aliPaySuc();
    } else if (TextUtils.equals(code, "8000")) {
      // This result is reported only by a toast; the page is not notified.
      ToastUtils.show(R.string.pay_result_loading);
    } else if (TextUtils.equals(code, "6001")) {
      //用户取消
      ToastUtils.show(R.string.pay_result_cancel);
    } else {
      //支付失败
      ToastUtils.show(R.string.pay_result_fail);
    }
  }

}

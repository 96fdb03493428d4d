/*
 * Shows the detail screen for one trend. initData reads the trend id from the launching intent and
 * asks TrendDetailPresenter for it; onSuccess, routed by request tag, then fills the banner, photo
 * list, seller info, rights icons and favorite button from the returned Trend. Most click and
 * long-click handlers read the shared trend field and return early while it is still null. The
 * favorite button sends a second request, and its success (or an RxBus event with code 30) flips
 * isFavorite and the button together. A native express ad is loaded into expressContainer
 * depending on the channel and stored flags, and banner clicks open a full-screen image viewer
 * with a shared-element transition whose return mapping uses reenterBundle.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.ShareInfoBean;
import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.presenter.BasePresenter;
import com.brarolia.wshypf.presenter.TrendDetailPresenter;
import com.brarolia.wshypf.common.adapter.PhotoAdapter;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.common.dialog.ContactDialog;
import com.brarolia.wshypf.common.dialog.DanbaoDialog;
import com.brarolia.wshypf.utils.AppUtils;
import com.brarolia.wshypf.utils.ChannelUtils;
import com.brarolia.wshypf.utils.ClipboardUtils;
import com.brarolia.wshypf.utils.DensityUtils;
import com.brarolia.wshypf.utils.ImageLoader2;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.ShareConfig;
import com.brarolia.wshypf.utils.ShareHelperFactory;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.utils.StatusBarUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.widget.Banner;
import com.brarolia.wshypf.ui.widget.OnBannerClickListener;
import com.brarolia.wshypf.ui.widget.ViewPagerLoad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 推荐详情页
 */
public class TrendDetailActivity extends BaseActivity2 implements NativeExpressAD.NativeExpressADListener {

    TextView contactTv;
    RelativeLayout userRl;
    //人气详情页面 请求
    TrendDetailPresenter trendPresenter;
    /**
     * Created lazily on the first favorite click and reused after that; its results arrive in
     * onSuccess under collectPresenterTag.
     */
    BasePresenter collectPresenter;
    //商品的基础信息
    private Trend trend;
    /**
     * Taken from the "trendId" intent extra in initData and passed unchanged to the detail
     * request.
     */
    private String trendId;
    private RelativeLayout headRl;
    private TextView titleTv;
    View headLine;
    private FrameLayout expressContainer;
    LinearLayout quanyiLl;
    ImageView supportIv;
    ImageView quanyi2Iv;
    //是否收藏
    private boolean isFavorite;
    /**
     * The ad view currently attached to expressContainer; kept so it can be destroyed when a new
     * ad arrives or the activity is destroyed.
     */
    private NativeExpressADView expressAdView;
    /**
     * Only replaced while no dialog is showing, so showPopup never stacks two confirm dialogs.
     */
    private ConfirmDialog popup;
    /**
     * Built on first share and reused for every later share from this screen.
     */
    private ShareConfig shareHelper;
    /**
     * Set in onActivityReenter and consumed, then nulled, by the exit shared-element callback, so
     * each return from the image viewer remaps the transition only once.
     */
    private Bundle reenterBundle;
    LinearLayout tuwenLl;
    RecyclerView photoRv;
    PhotoAdapter photoAdapter;
    Banner banner;
    TextView photoNumTv;
    /**
     * 点击条目的位置
     */
    private int clickedPosition;
    /**
     * The banner view last clicked; the exit callback maps the returning image's transition name
     * onto it.
     */
    private View clickedView;
    AppBarLayout appBarLayout;
    ImageView vipIcon;
    ImageView titleBackIv;
    ImageView titleShareIv;
    //个人简介信息
    ImageView headIv;
    ImageView collectEnter;
    TextView nameTv;
    TextView contentTv;
    TextView signTv;
    TextView timeTv;
    TextView goodNumTv;
    ImageView copyGoodNumIv;
    //商家
    TextView shopTv;
    //商品底部分享
    TextView shareWxTv;
    ImageView shareIv;

    //收藏 联系商家
    TextView collectTv;

    /**
     * Must be constructed in initData before loadVideoAd runs, because loadVideoAd calls it
     * directly.
     */
    private NativeExpressAD nativeExpressAD;
    //人气详情页面 请求 tag
    String trendPresenterTag = "TrendDetailPresenter";
    //人气收藏 请求 tag
    String collectPresenterTag = "DynamicFavoritesPresenter";


    private ADSize createAdSize() {
        return new ADSize(-1, -2);
    }

    //加载原生模板广告
    private void loadVideoAd(String posId) {
        DensityUtils.getScreenWidth();
        DensityUtils.dp2px(30.0F);

        try {
            // Asks the SDK for a single ad; the result is delivered later to onADLoaded or onNoAD.
            nativeExpressAD.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(1).build());
            nativeExpressAD.loadAD(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //一键分享的弹框
    private void share(ShareInfoBean shareInfoBean) {
        // Lazily creates the share helper and then passes the bean's title, intro, url, bitmap and
        // trend id to it.
        if (shareHelper == null) {
            shareHelper = ShareHelperFactory.create(this);
        }
        shareHelper.share(shareInfoBean.share_title, shareInfoBean.share_intr, shareInfoBean.share_url, shareInfoBean.share_bitmap,
                shareInfoBean.trendId);
    }

    /**
     * Does nothing while a previous popup is still visible, so repeated calls during a showing
     * dialog are ignored; otherwise a fresh ConfirmDialog gets the data and style before it is
     * shown.
     */
    public void showPopup(int type, String title, String leftText, String rightText, Object data, boolean cancelable, int style) {
        if (popup == null || !popup.isShowing()) {
            popup = new ConfirmDialog(this, type, title,
                    leftText, rightText, cancelable);
            popup.setData(data);
            popup.setStyle(style);
            popup.show();
        }
    }


    //加载动画
    @Override
    public void showLoading(String code) {
        showLoadingDialog(R.string.loading_hint, true);
    }

    //错误信息
    @Override
    public void onError(String tag, String errorCode, String msg) {
        ToastUtils.show(msg);
    }

    //隐藏加载动画
    @Override
    public void hideLoading(String code) {
        dismissLoadingDialog();
    }

    //请求成功
    @Override
    public void onSuccess(String tag, Object data) {
        // The detail response: caches the Trend and rebuilds every part of the screen from it.
        // Later clicks rely on this assignment, which is why they guard on trend being null.
        if (TextUtils.equals(tag, trendPresenterTag)) {
            trend = (Trend) data;
            ImageLoader2.getInstance().loadImage(vipIcon, trend.getImg_url(), 0);

            // The rights row is hidden only when there is no content text and the guarantee status
            // is "0" or empty. For example, content "支持换码" with status "0" keeps the row visible,
            // shows the swap icon and hides the guarantee icon.
            if (TextUtils.isEmpty(trend.getContent()) && (TextUtils.equals(trend.getGuarantee_status(), "0") || TextUtils.isEmpty(trend.getGuarantee_status()))) {
                quanyiLl.setVisibility(View.GONE);
            } else {
                quanyiLl.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(trend.getContent())) {
                    quanyi2Iv.setVisibility(View.GONE);
                } else {
                    quanyi2Iv.setVisibility(View.VISIBLE);
                    // Only these three content strings have icons; any other non-empty text leaves
                    // quanyi2Iv visible with whatever image it already had.
                    if (TextUtils.equals("7天无理由退换", trend.getContent())) {
                        quanyi2Iv.setImageResource(R.mipmap.tian);
                    } else if (TextUtils.equals("支持换码", trend.getContent())) {
                        quanyi2Iv.setImageResource(R.mipmap.huanma);
                    } else if (TextUtils.equals("支持换款", trend.getContent())) {
                        quanyi2Iv.setImageResource(R.mipmap.huankuan);
                    }
                }
                if (TextUtils.equals(trend.getGuarantee_status(), "1")) {
                    supportIv.setVisibility(View.VISIBLE);
                } else {
                    supportIv.setVisibility(View.GONE);
                }
            }
            //点击返回，共享元素单独退出
            ActivityCompat.setExitSharedElementCallback(this, new SharedElementCallback() {
                     @Override
                     public void onMapSharedElements(List<String> names,
                                                     Map<String, View> sharedElements) {
                         //判断是否传了过来的值(由于多次点击重进，因此需加这个条件)
                         if (reenterBundle != null) {
                             // The "index" extra is expected to be the image the viewer was
                             // showing; it defaults to 0, and the same pipe split as in
                             // onBannerClick yields the transition name that view was given.
                             int index = reenterBundle.getInt("index", 0);
                             //清除原有值确保切换正常
                             sharedElements.clear();
                             names.clear();
                             sharedElements.put(trend.getDynamic_img().split("\\|")[index], clickedView);
                             //清除原有值防止重复添加
                             reenterBundle = null;
                         }
                     }
                 }
            );

            // Dynamic_img holds all image URLs joined by "|", so "a|b|c" gives three images; the
            // same split is repeated wherever an image is picked by index.
            final String[] images = trend.getDynamic_img().split("\\|");
            if (images.length <= 0) {
                photoRv.setVisibility(View.GONE);
                tuwenLl.setVisibility(View.GONE);
            } else {
                photoRv.setVisibility(View.VISIBLE);
                tuwenLl.setVisibility(View.VISIBLE);
                List<String> fixedList = Arrays.asList(images);
                // Copied into an ArrayList because Arrays.asList gives a fixed-size list that
                // rejects the add below.
                List<String> list = new ArrayList<>(fixedList);
                // Except for the two channels checked here, an empty entry is always appended
                // after the images, so three images give the adapter four entries. For those two
                // channels, the entry is appended when the stored ad flag is non-zero, or, when it
                // is 0, only if isOlderVersion holds for the current and stored server versions.
                if (TextUtils.equals(ChannelUtils.getChannel(), "huawei")) {
                    if ((int) SpUtils.get("KEY_IS_HUAWEI_AD_OPEN", 0) == 0) {
                        // The app's version is compared part by part with the stored server version.
                        String currentVersionName = DensityUtils.getVersionName(this);
                        String serviceVersionName = (String) SpUtils.get("KEY_SERVICE_VERSION", "");
                        if (DensityUtils.isOlderVersion(currentVersionName, serviceVersionName)) {
                            list.add("");
                            photoAdapter.setData(list);
                        } else {
                            photoAdapter.setData(list);
                        }
                    } else {
                        list.add("");
                        photoAdapter.setData(list);
                    }
                } else if (TextUtils.equals(ChannelUtils.getChannel(), "oppo")) {
                    if ((int) SpUtils.get("KEY_IS_OPPO_AD_OPEN", 0) == 0) {
                        String currentVersionName = DensityUtils.getVersionName(this);
                        String serviceVersionName = (String) SpUtils.get("KEY_SERVICE_VERSION", "");
                        if (DensityUtils.isOlderVersion(currentVersionName, serviceVersionName)) {
                            list.add("");
                            photoAdapter.setData(list);
                        } else {
                            photoAdapter.setData(list);
                        }
                    } else {
                        list.add("");
                        photoAdapter.setData(list);
                    }
                } else {
                    list.add("");
                    photoAdapter.setData(list);
                }
            }
            // The counter starts on the first image; onPageSelected keeps it current afterwards.
            photoNumTv.setText(1 + "/" + images.length);
            List<String> list = new ArrayList<>();
            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Only positions 1 to images.length update the counter, so with three images a
                    // selected position of 0 or 4 leaves the last text unchanged.
                    if (i <= images.length && i > 0) {
                        photoNumTv.setText(i + "/" + images.length);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            for (int i = 0; i < images.length; i++) {
                list.add(images[i]);
                // Each click remembers the position and view for the return transition, then opens
                // TouchImageViewActivity with the full image string, position and trend. The
                // clicked image's URL is used as the shared-element name, which is what the exit
                // callback looks up again.
                banner.setOnBannerClickListener(new OnBannerClickListener() {

                    @Override
                    public void onBannerClick(View view, int position) {
                        clickedPosition = position;
                        clickedView = view;
                        Intent intent1 = new Intent(TrendDetailActivity.this, TouchImageViewActivity.class);
                        intent1.putExtra("images", trend.getDynamic_img());
                        intent1.putExtra("position", position);
                        intent1.putExtra("trend", trend);
                        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(TrendDetailActivity.this, view, trend.getDynamic_img().split("\\|")[position]).toBundle();
                        ContextCompat.startActivity(TrendDetailActivity.this, intent1, bundle);
                    }
                });
            }
            // The collected URLs are the banner's images; it auto-plays every 3000 ms from start.
            banner.setBannerStyle(0);
            banner.setImageLoader(new ViewPagerLoad());
            banner.setImages(list);
            banner.setAutoPlay(true);
            banner.setDelayTime(3000);
            banner.start();
            // Any non-zero is_favorites counts as favorited.
            isFavorite = trend.getIs_favorites() == 0 ? false : true;
            if (isFavorite) {
                collectTv.setText("已收藏");
                collectTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.collect_detail_pressed, 0, 0);
            } else {
                collectTv.setText("收藏");
                collectTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.collect_detail_normal, 0, 0);
            }
            // The label "商品编号：" is five characters, so the span 0..5 colors just the label; with
            // number "A12" only the first five of eight characters are colored.
            Spannable builder = new SpannableString("商品编号：" + trend.getDynamic_number());
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_4871bc))
                    , 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            goodNumTv.setText(builder);
            // A non-empty remark name takes priority over the nickname; the long-click copy on
            // nameTv follows the same rule.
            if (TextUtils.isEmpty(trend.getRemark_name())) {
                nameTv.setText(trend.getNickname());
            } else {
                nameTv.setText(trend.getRemark_name());
            }
            contentTv.setText(trend.getDynamic_title());
            timeTv.setText(trend.getRefresh_time());
            signTv.setText(trend.getSign());
            ImageLoader2.getInstance().loadHead(headIv, trend.getHead_img(), 0);
        }
        else if (TextUtils.equals(collectPresenterTag, tag)) {
            // The favorite request succeeded: code 35 is posted to other RxBus subscribers, and
            // the UI flips based on the state before the request. isFavorite is inverted last, so
            // the branch choice above sees the old value.
            RxBus.getDefault().post(35, "");
            if (!isFavorite) {
                trend.setIs_favorites(1);
                ToastUtils.show("收藏成功");
                collectTv.setText("已收藏");
                collectTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.collect_detail_pressed, 0, 0);
            } else {
                trend.setIs_favorites(0);
                ToastUtils.show("取消收藏成功");
                collectTv.setText("收藏");
                collectTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.collect_detail_normal, 0, 0);
            }
            isFavorite = !isFavorite;
        }
    }

    /**
     * 页面初始化
     */
    @Override
    public void initData() {
        // The ad object is created before any load call, since loadVideoAd uses it without a null
        // check.
        nativeExpressAD = new NativeExpressAD(this, createAdSize(), "YOUR_GDT_POS_ID", this);
        // Paired with unregister in onDestroy; the @RxSubscribe methods below receive events only
        // while registered.
        RxBus.getDefault().register(this);
        trendId = getIntent().getStringExtra("trendId");
        //初始化请求
        trendPresenter = new TrendDetailPresenter(trendPresenterTag, this);
        // The response arrives asynchronously in onSuccess under trendPresenterTag; until then
        // trend stays null.
        trendPresenter.request(trendId);
        // For the two channels checked here, a stored ad flag of 0 hides the ad container and no
        // ad is requested. Every other channel, and those two when the flag is non-zero, loads an
        // ad. expressContainer must already have been found in initView.
        if (TextUtils.equals(ChannelUtils.getChannel(), "huawei")) {
            if ((int) SpUtils.get("KEY_IS_HUAWEI_AD_OPEN", 0) == 0) {
                expressContainer.setVisibility(View.GONE);
            } else {
                loadVideoAd("YOUR_GDT_POS_ID");
            }
        } else if (TextUtils.equals(ChannelUtils.getChannel(), "oppo")) {
            if ((int) SpUtils.get("KEY_IS_OPPO_AD_OPEN", 0) == 0) {
                expressContainer.setVisibility(View.GONE);
            } else {
                loadVideoAd("YOUR_GDT_POS_ID");
            }
        } else {
            loadVideoAd("YOUR_GDT_POS_ID");
        }
    }

    /**
     * 绑定事件
     */
    @Override
    public void initListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is negative as the bar collapses. Once its size reaches the banner
                // height, which initView sets to the screen width, the header turns opaque with
                // dark icons and the title. With a 1080 px wide screen, an offset of -1080
                // switches it.
                if (Math.abs(i) >= banner.getHeight()) {
                    headRl.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
                    titleBackIv.setImageResource(R.mipmap.back_title);
                    titleShareIv.setImageResource(R.mipmap.user_title_share);

                    titleTv.setVisibility(View.VISIBLE);
                    headLine.setVisibility(View.VISIBLE);

                } else {
                    headRl.setBackgroundColor(getResources().getColor(R.color.color_00000000));
                    titleBackIv.setImageResource(R.mipmap.trend_detail_back);
                    titleShareIv.setImageResource(R.mipmap.trend_detail_share);
                    titleTv.setVisibility(View.GONE);
                    headLine.setVisibility(View.INVISIBLE);
                    // While the banner is still partly visible, the header is transparent and the
                    // status bar is made transparent again.
                    StatusBarUtils.setTransparent(TrendDetailActivity.this);
                }

            }
        });

        // Every view registered here is dispatched through onClick(View, Object) by its id.
        ViewClickUtils.setOnClick(titleBackIv, this);
        ViewClickUtils.setOnClick(titleShareIv, this);
        ViewClickUtils.setOnClick(shareIv, this);
        ViewClickUtils.setOnClick(shareWxTv, this);

        ViewClickUtils.setOnClick(contactTv, this);
        ViewClickUtils.setOnClick(collectTv, this);
        ViewClickUtils.setOnClick(shopTv, this);
        ViewClickUtils.setOnClick(collectEnter, this);
        ViewClickUtils.setOnClick(userRl, this);
        ViewClickUtils.setOnClick(copyGoodNumIv, this);
        ViewClickUtils.setOnClick(goodNumTv, this);
        ViewClickUtils.setOnClick(nameTv, this);
        ViewClickUtils.setOnClick(signTv, this);
        ViewClickUtils.setOnClick(quanyi2Iv, this);
        ViewClickUtils.setOnClick(supportIv, this);

        // Returning false leaves the long press unconsumed; the copy still happens. Each
        // long-click handler ignores presses made before the trend has loaded.
        goodNumTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (trend == null) {
                    return false;
                }
                IntentUtils.copyWithToast(TrendDetailActivity.this, trend.getDynamic_number(), "商品编号复制成功", view);
                return false;
            }
        });

        nameTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (trend == null) {
                    return false;
                }
                if (TextUtils.isEmpty(trend.getRemark_name())) {
                    IntentUtils.copyWithToast(TrendDetailActivity.this, trend.getNickname(), "商家名称复制成功", view);
                } else {
                    IntentUtils.copyWithToast(TrendDetailActivity.this, trend.getRemark_name(), "商家名称复制成功", view);
                }
                return false;
            }
        });

        signTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (trend == null) {
                    return false;
                }
                IntentUtils.copyWithToast(TrendDetailActivity.this, trend.getSign(), "签名复制成功", view);
                return false;
            }
        });

        contentTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (trend == null) {
                    return false;
                }
                IntentUtils.copyWithToast(TrendDetailActivity.this, trend.getDynamic_title(), "文字复制成功", view);
                return false;
            }
        });
    }

    /**
     * 初始化控件
     *
     * @param savedInstanceState
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        banner = (Banner) findViewById(R.id.banner);
        photoNumTv = (TextView) findViewById(R.id.activity_user_detail_photo_num);
        titleBackIv = (ImageView) findViewById(R.id.title_back_iv);
        photoRv = (RecyclerView) findViewById(R.id.photo_rv);
        tuwenLl = (LinearLayout) findViewById(R.id.tuwen_ll);
        copyGoodNumIv = (ImageView) findViewById(R.id.copy_good_num_iv);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        headRl = (RelativeLayout) findViewById(R.id.head_rl);
        titleTv = (TextView) findViewById(R.id.title);
        headLine = findViewById(R.id.head_line);
        vipIcon = (ImageView) findViewById(R.id.vip_icon);
        titleShareIv = (ImageView) findViewById(R.id.title_share_tv);

        timeTv = (TextView) findViewById(R.id.time_tv);
        goodNumTv = (TextView) findViewById(R.id.good_num_tv);
        headIv = (ImageView) findViewById(R.id.head_iv);
        nameTv = (TextView) findViewById(R.id.name_tv);
        signTv = (TextView) findViewById(R.id.sign_tv);
        collectEnter = (ImageView) findViewById(R.id.collect_enter);
        shopTv = (TextView) findViewById(R.id.shop_tv);
        shareIv = (ImageView) findViewById(R.id.share_iv);
        shareWxTv = (TextView) findViewById(R.id.share_wx_tv);
        collectTv = (TextView) findViewById(R.id.collect_tv);
        contactTv = (TextView) findViewById(R.id.contact_tv);
        contentTv = (TextView) findViewById(R.id.content_tv);
        userRl = (RelativeLayout) findViewById(R.id.user_rl);

        expressContainer = (FrameLayout) findViewById(R.id.express_container);

        quanyiLl = (LinearLayout) findViewById(R.id.quanyi_ll);
        quanyi2Iv = (ImageView) findViewById(R.id.quanyi_2_tv);
        supportIv = (ImageView) findViewById(R.id.surpport_tv);

        // Makes the banner square: its height is set to the screen width.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        rl.height = DensityUtils.getScreenWidth();
        banner.setLayoutParams(rl);

        ShapeUtils.setRoundBackground(contactTv, 0.0F, 0, 4, R.color.color_1d1d1d);
        //创建adapter
        photoAdapter = new PhotoAdapter(this, TrendDetailActivity.this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        photoRv.setHasFixedSize(true);
        photoRv.setLayoutManager(layoutManager);
        photoRv.setAdapter(photoAdapter);
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> ads) {
        //如果之前有NativeExpressADView在展示，需要先调用该View的destroy方法，来销毁视频。
        if(expressAdView != null) {
            // Destroyed before the replacement is attached, so only one ad view is ever live in
            // the container.
            expressAdView.destroy();
        }
        //传入的NativeExpressADView列表不为空，并且成功获取到NativeExpressADView后:
        if(ads.size()>0){
            //获取成功后第一支开始展示
            if (expressContainer.getVisibility() != View.VISIBLE) {
                expressContainer.setVisibility(View.VISIBLE);
            }
            if (expressContainer.getChildCount() > 0) {
                expressContainer.removeAllViews();
            }
            expressAdView = ads.get(0);

            //给容器添加一支广告View
            expressContainer.addView(expressAdView);
            // The ad must be in the container before render is called.
            expressAdView.render();
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        //当广告模板中的关闭按钮被点击时，广告将不再展示。NativeExpressADView也会被Destroy，不可以再进行曝光。
        if(expressContainer != null && expressContainer.getChildCount() > 0) {
            expressContainer.removeAllViews();
            expressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onNoAD(AdError adError) {
        // No ad available: the container is emptied and collapsed so it takes no space.
        if(expressContainer != null){
            expressContainer.removeAllViews();
            expressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    /**
     * 点击事件
     *
     * @param v
     * @param data
     */
    @Override
    public void onClick(View v, Object data) {
        // Dispatches by view id. Cases that read trend return early when it has not loaded yet.
        switch (v.getId()) {
            case R.id.good_num_tv:
                if (trend == null) {
                    return;
                }
                ToastUtils.show("商品编号复制成功");
                // Copies the product number; the copy icon case below does the same thing.
                ClipboardUtils.copy(this, trend.getDynamic_number() + "");
                break;
            case R.id.copy_good_num_iv:
                if (trend == null) {
                    return;
                }
                ToastUtils.show("商品编号复制成功");
                ClipboardUtils.copy(this, trend.getDynamic_number() + "");
                break;
            // The whole user row, name, signature and shop label all open the seller's
            // UserDetailActivity with the trend's user id.
            case R.id.user_rl:
            case R.id.name_tv:
            case R.id.sign_tv:
            case R.id.shop_tv://商家
                if (trend == null) {
                    return;
                }
                Intent intent = new Intent(TrendDetailActivity.this, UserDetailActivity.class);
                intent.putExtra("userId", trend.getUser_id());
                startActivity(intent);
                break;
            case R.id.share_iv:
                if (trend == null) {
                    return;
                }
                Intent intent1 = new Intent(this, OneKeyShareActivity.class);
                intent1.putExtra("trend", trend);
                startActivity(intent1);
                break;
            case R.id.share_wx_tv:
                if (trend == null) {
                    return;
                }
                //没有安装微信
                if (!AppUtils.isWxInstalled(this)) {
                    //提示需要安装微信，不给分享了
                    ToastUtils.show(getResources().getString(R.string.install_wx_hint));
                    return;
                }
                // Captures the current window as a bitmap. The root view's drawing cache is built
                // and scaled to the root's own width and height, and that image replaces the empty
                // bitmap made just before it.
                int width = getWindow().getDecorView().getRootView().getWidth();  //获取根视图的宽度
                int height = getWindow().getDecorView().getRootView().getHeight(); //获取根视图的高度
                Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565); //创建一个RGB_565的bitmap，它的宽高和根视图一样
                //获得当前窗口视图
                View cv = getWindow().getDecorView().getRootView();
                cv.setDrawingCacheEnabled(true);
                cv.buildDrawingCache();
                b = Bitmap.createScaledBitmap(cv.getDrawingCache(), width, height, true);//创建位图
                ShareInfoBean shareInfoBean = new ShareInfoBean();
                // The first image in the pipe-joined list becomes the share image; the title
                // serves as both title and intro.
                shareInfoBean.share_img = trend.getDynamic_img().split("\\|")[0];
                shareInfoBean.share_intr = trend.getDynamic_title();
                shareInfoBean.share_title = trend.getDynamic_title();
                shareInfoBean.share_url = "http://www.baidu.com";
                shareInfoBean.share_bitmap = b;
                shareInfoBean.trendId = trend.getId();
                share(shareInfoBean);
                break;
            case R.id.contact_tv:
                if (trend == null) {
                    return;
                }
                // On the one channel checked here, only users whose is_member is 1 see the contact
                // dialog and all others are sent to VipCenterActivity; other channels always show
                // the dialog.
                if (TextUtils.equals(ChannelUtils.getChannel(), "oppo")) {
                    if (AMTApplication.getUserInfo().getIs_member() == 1) {
                        new ContactDialog(this, trend.getUser_id(), trend.getHead_img(), trend.getNickname(), trend.getWx(), trend.getTel(),
                                trend.getQq()).show();
                    } else {
                        IntentUtils.startActivity(this, VipCenterActivity.class, false);
                    }
                } else {
                    new ContactDialog(this, trend.getUser_id(), trend.getHead_img(), trend.getNickname(), trend.getWx(), trend.getTel(),
                            trend.getQq()).show();
                }
                break;
            case R.id.collect_tv:
                if (trend == null) {
                    return;
                }
                // The request carries the trend id and an empty second argument. Success comes
                // back in onSuccess under collectPresenterTag, which flips the button.
                if (collectPresenter == null) {
                    collectPresenter = new BasePresenter(collectPresenterTag, this);
                }
                collectPresenter.request(trend.getId(), "");
                break;
            // Needs no trend; the dialog text comes from a stored preference.
            case R.id.surpport_tv:
                new DanbaoDialog(this, (String) SpUtils.get("KEY_DANBAO_CONTENT", "")).show();
                break;
            case R.id.quanyi_2_tv:
                if (trend == null) {
                    return;
                }
                // Maps the same three content strings used for the icons in onSuccess to their
                // stored explanation texts; other content opens nothing.
                if (TextUtils.equals("7天无理由退换", trend.getContent())) {
                    new DanbaoDialog(this, (String) SpUtils.get("KEY_SEVEN_CONTENT", "")).show();
                } else if (TextUtils.equals("支持换码", trend.getContent())) {
                    new DanbaoDialog(this, (String) SpUtils.get("KEY_HUANMA_CONTENT", "")).show();
                } else if (TextUtils.equals("支持换款", trend.getContent())) {
                    new DanbaoDialog(this, (String) SpUtils.get("KEY_HUANKUAN_CONTENT", "")).show();
                }
                break;
            case R.id.title_back_iv:
                finish();
                break;

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trend_detail;
    }

    /**
     * 打开微信小程序中的商品详情页
     *
     * @param event 事件内容
     */
    @RxSubscribe(code = 173, observeOnThread = EventThread.MAIN)
    public void oppenWxApp(String event) {
        if (trend == null) {
            return;
        }
        if (!AppUtils.isWxInstalled(this)) {
            //提示需要安装微信，不给分享了
            ToastUtils.show(getResources().getString(R.string.install_wx_hint));
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        // The trend id is appended as the dynamicId query parameter of the mini program page path.
        req.path = "pages/sub/detail/index?dynamicId=" + trend.getId() + "";
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * Handles RxBus code 30 on the main thread. It flips the favorite state and button exactly as
     * a successful favorite request does, inverting isFavorite after the UI update.
     */
    @RxSubscribe(code = 30, observeOnThread = EventThread.MAIN)
    public void refreshList(String event) {
        if (!isFavorite) {
            trend.setIs_favorites(1);
            ToastUtils.show("收藏成功");
            collectTv.setText("已收藏");
            collectTv.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.mipmap.collect_detail_pressed, 0, 0);
        } else {
            trend.setIs_favorites(0);
            ToastUtils.show("取消收藏成功");
            collectTv.setText("收藏");
            collectTv.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.mipmap.collect_detail_normal, 0, 0);
        }
        isFavorite = !isFavorite;
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // The viewer's result extras are copied into a new Bundle and held until the exit
        // shared-element callback reads "index" and clears it; data is used without a null check.
        reenterBundle = new Bundle(data.getExtras());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from RxBus and destroys the current ad view, so no events or ad playback
        // reach this finished activity.
        RxBus.getDefault().unregister(this);
        if (expressAdView != null) {
            expressAdView.destroy();
        }
    }
}

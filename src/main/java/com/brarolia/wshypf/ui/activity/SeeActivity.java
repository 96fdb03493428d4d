/*
 * Shows a paged, pull-to-refresh list of browsed trends and sends taps on list items to profile,
 * contact, share, full-screen image and detail screens. initView binds the views and registers
 * with RxBus, and initData builds the presenter, adapter and load-more listener, then asks for
 * page 1. Replies return through onSuccess and onError, keyed by presenter tag, and showTrends or
 * showEmpty switch between the list and the empty view. loadTrends stores page, isLoadMore and
 * reloadPage before each request, and the reply is read against whatever flags the latest request
 * left. RxBus events refresh the list, launch a mini program and handle storage permission, which
 * starts a chained image download.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.presenter.BasePresenter;
import com.brarolia.wshypf.presenter.TrendListPresenter;
import com.brarolia.wshypf.common.adapter.TrendAdapter;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.ContactDialog;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.common.dialog.ClipboardDialog;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.AppUtils;
import com.brarolia.wshypf.utils.ChannelUtils;
import com.brarolia.wshypf.utils.ClipboardUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.widget.MySwipeRefresh;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.ui.widget.LoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我浏览的趋势
 */
public class SeeActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {
    PublicTitle titleBar;
    MySwipeRefresh swipeRefresh;
    TrendAdapter adapter;
    LoadMoreListener scrollListener;
    boolean isLoaded;
    /**
     * Set in onSuccess, and true only when a load-more page returned fewer than 10 items; it is
     * passed inverted as canLoadMore.
     */
    boolean hasNoMore;
    TrendListPresenter listPresenter;
    RecyclerView recyclerView;
    TextView emptyView;
    NestedScrollView emptyContainer;
    /**
     * Copy of the extras from onActivityReenter; the exit shared-element callback reads its
     * "index" and then clears it.
     */
    private Bundle reenterBundle;
    /**
     * Index into trends of the item whose image was tapped, kept with trendImageView for the
     * return transition.
     */
    private int trendPosition;
    private View trendImageView;
    /**
     * Image URLs of selectedTrend, split from its '|'-separated string; downloadImages walks this
     * list by index.
     */
    List<String> imageUrls;
    private Trend selectedTrend;//需要分享的趋势实体
    /**
     * Kept so that showConfirmDialog can see whether a dialog is already on screen.
     */
    private ConfirmDialog dialog;

    BasePresenter contentView;

    /**
     * Replaced or appended to in onSuccess; click handling indexes into it by trendPosition.
     */
    List<Trend> trends = new ArrayList<>();
    int page = 1;
    boolean isLoadMore = false;
    boolean reloadPage = false;
    /**
     * Tag given to the list presenter; onSuccess and onError compare against it to tell list
     * replies from others.
     */
    String listTag = "SeeListPresenter";
    /**
     * onSuccess treats replies with this tag as a removed favorite and posts event 30, which
     * refreshList handles.
     */
    String favoriteTag = "DynamicFavoritesPresenter";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void initData() {
        // Built with listTag so that its callbacks can be told apart in onSuccess and onError.
        listPresenter = new TrendListPresenter(listTag, this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(this);
        adapter = new TrendAdapter(this, this);
        scrollListener = new LoadMoreListener(true) {
            @Override
            public void onLoadMore() {
                // Skipped during a pull-to-refresh so that a load-more cannot overwrite the page
                // and flags of the refresh request still in flight.
                if (!swipeRefresh.isRefreshing()) loadTrends(true, false);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // First load: page 1, with the list replaced by the reply.
        loadTrends(false, false);
    }

    @Override
    public void initListener() {
        // Clicks on the title bar's left icon go to the shared onClick handler.
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        //注册事件
        RxBus.getDefault().register(this);
        swipeRefresh = (MySwipeRefresh) findViewById(R.id.myswiperefresh);
        recyclerView = (RecyclerView) findViewById(R.id.attention_rv);
        emptyContainer = (NestedScrollView) findViewById(R.id.nestedscrollview_empty);
        emptyView = (TextView) findViewById(R.id.public_empty_view);
        titleBar = (PublicTitle) findViewById(R.id.public_title_fl);
        titleBar.setTitleTv("浏览记录");
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Read later by the exit shared-element callback to find which of the trend's images the
        // thumbnail should map back to.
        reenterBundle = new Bundle(data.getExtras());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解注册
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // With both flags false, loadTrends resets page to 1 and re-enables load-more.
        loadTrends(false, false);
    }

    /**
     * 请求浏览记录列表
     *
     * @param loadMore 是否加载更多
     * @param reloadPage 是否替换已有数据
     */
    private void loadTrends(boolean loadMore, boolean reloadPage) {
        this.isLoadMore = loadMore;
        this.reloadPage = reloadPage;
        // Load-more moves to the next page. A plain refresh returns to page 1 and turns load-more
        // back on. With reloadPage set and loadMore false, the current page is requested again.
        if (loadMore) {
            // For example, page 2 becomes 3. onSuccess rolls it back if the reply is empty.
            page++;
        } else if (!reloadPage) {
            page = 1;
            scrollListener.setLoadMoreEnabled(true);
        }
        Map<String, String> map = new HashMap<>();
        // For page 3 the request map is {"page":"3","limit":"10"}; onSuccess uses the same 10 to
        // decide whether more pages exist.
        map.put("page", "" + page);
        map.put("limit", "10");
        listPresenter.request(map);
    }

    /**
     * 显示错误的内容界面
     */
    public void showEmpty(String tag) {
            // The tag is not used. The list is hidden and the empty view shown, and a tap on the
            // empty view reaches onClick, which calls onRefresh.
            emptyView.setText(R.string.no_trend);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_trend, 0, 0);
            emptyContainer.setVisibility(View.VISIBLE);
            ViewClickUtils.setOnClick(emptyView, this);
            swipeRefresh.setVisibility(View.GONE);

    }


    public void showConfirmDialog(int requestCode, String confirmString, String cancelString, String okString, Object tag, boolean anim, int typeFor) {
        // A new dialog is built only when none is showing; a call made while one is open is
        // ignored, so dialogs never stack.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ConfirmDialog(this, requestCode, confirmString, cancelString, okString, anim);
            dialog.setStyle(typeFor);
            dialog.setData(tag);
            dialog.show();
        }
    }

    /**
     * view　是被点击的控件
     *
     * @param o    是每个的实体
     */
    @Override
    public void onClick(View view, Object o) {
        // For most ids the second argument is a Trend; for trend_iv it is the item's position as
        // an Integer.
        int id = view.getId();
        if (id == com.brarolia.wshypf.R.id.public_empty_view) {//空界面刷新
            onRefresh();
        } else if (id == com.brarolia.wshypf.R.id.head_iv || id == com.brarolia.wshypf.R.id.name_tv) {//头像或名称
            Trend trend = (Trend) o;
            Intent intent = new Intent(this, UserDetailActivity.class);
            intent.putExtra("userId", trend.getUser_id());
            startActivity(intent);
        } else if (id == com.brarolia.wshypf.R.id.public_title_left) {//标题返回
            finish();
        } else if (id == com.brarolia.wshypf.R.id.contact_tv) {//联系他
            this.selectedTrend = (Trend) o;
            // On the channel checked here, contact details need is_member equal to 1, or the VIP
            // center opens instead; on every other channel the dialog opens directly.
            if (TextUtils.equals(ChannelUtils.getChannel(), "oppo")) {
                if (AMTApplication.getUserInfo().getIs_member() == 1) {
                    new ContactDialog(this, selectedTrend.getUser_id(), selectedTrend.getHead_img(), selectedTrend.getNickname(), selectedTrend.getWx(), selectedTrend.getTel(), selectedTrend.getQq()).show();
                } else {
                    IntentUtils.startActivity(this, VipCenterActivity.class, false);
                }
            } else {
                new ContactDialog(this, selectedTrend.getUser_id(), selectedTrend.getHead_img(), selectedTrend.getNickname(), selectedTrend.getWx(), selectedTrend.getTel(), selectedTrend.getQq()).show();
            }
        } else if (id == com.brarolia.wshypf.R.id.share_tv) {//分享
            selectedTrend = (Trend) o;
            // Without a trend there is nothing to share, so the click is dropped.
            if (selectedTrend == null) {
                return;
            }
            Intent intent = new Intent(this, OneKeyShareActivity.class);
            intent.putExtra("trend", selectedTrend);
            startActivity(intent);

        } else if (id == R.id.trend_iv) {//图片,去全屏界面
            // Position and view are stored so that the exit shared-element callback can map the
            // returning image back to this thumbnail.
            trendPosition = (int) o;
            this.trendImageView = view;
            Intent intent = new Intent(this, TouchImageViewActivity.class);
            intent.putExtra("images", trends.get(trendPosition).getDynamic_img());
            // The viewer starts at image 0. The transition name is the first entry of the
            // '|'-separated image string, so "a.jpg|b.jpg" gives "a.jpg".
            intent.putExtra("position", 0);
            intent.putExtra("isUserTrend",false);
            intent.putExtra("trend", trends.get(trendPosition));
            ContextCompat.startActivity(this, intent
                    , ActivityOptionsCompat.makeSceneTransitionAnimation(this, view
                            , trends.get(trendPosition).getDynamic_img().split("\\|")[0]).toBundle());
        } else if (id == R.id.trend_rl || id == R.id.content_tv) {//去列表的详情页
            Trend trend = (Trend) o;
            Intent intent = new Intent(this, TrendDetailActivity.class);
            // The detail screen receives only the trend id.
            intent.putExtra("trendId", trend.getId());
            startActivity(intent);
        }
    }

    @Override
    public void showLoading(String tag) {
        swipeRefresh.setRefreshing(true);
    }

    /**
     *
     * @param tag 接口标签
     * @param code 接口代码
     * @param errorMsg 接口失败消息
     */
    @Override
    public void onError(String tag, String code, String errorMsg) {
        // Replies that arrive while the activity is finishing are dropped so that no views are
        // touched.
        if (isFinishing()) {
            return;
        }
        if (TextUtils.equals(tag,listTag)) {
            if (!isLoadMore) {//下拉刷新失败,显示空界面
                showEmpty(tag);
            } else {//加载更多失败
                // Load-more stays off after a failure until a plain refresh, where loadTrends
                // turns it back on.
                scrollListener.setLoadMoreEnabled(false);
                showToast(errorMsg);
            }
        }else {
            // Failures from any other tag only show a toast.
            showToast(errorMsg);
        }
    }

    @Override
    public void hideLoading(String tag) {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Exceptions are printed and not rethrown,
     * so the method returns normally either way.
     */
    public void copyFile(File infile, File outfile) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(infile);
            fos = new FileOutputStream(outfile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The streams that were opened are closed here whether or not the copy succeeded.
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**下载图片到本地
     * @param index 图片索引
     * @param title 图片附带的标题
     */
    private void downloadImages(final int index, final String title) {
        // Handles one image per call and chains itself: after index i succeeds or fails it calls
        // itself with i + 1, up to the last index. With three URLs the calls run for 0, 1 and 2,
        // in order, one at a time.
        showLoadingDialog(R.string.loading_hint, false);
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                try {
                    // downloadOnly(...).get() blocks until the file is ready, which is why
                    // subscribeOn moves this work to the io scheduler.
                    File file = Glide.with(SeeActivity.this).load(imageUrls.get(index)).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    emitter.onNext(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) {
                File file2 = Environment.getExternalStorageDirectory();
                File f = new File(file2, "wshypf");
                if (!f.exists())
                    f.mkdirs();
                // The file name comes from the current time in milliseconds, for example
                // 1700000000000.png.
                String fileName = System.currentTimeMillis() + ".png";
                File newFile = new File(f, fileName);
                copyFile(file, newFile);
                // Tells the media scanner about the new file so that it shows up in gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                // Only after the last image is saved do the dialog close, the success toast show
                // and the title go to the clipboard.
                if (index == imageUrls.size() - 1) {
                    dismissLoadingDialog();
                    // The consumer runs on the main thread, so the toast and dialog are shown here.
                    ToastUtils.show("下载成功并复制文字到剪贴板");
                    new ClipboardDialog(SeeActivity.this).show();
                    ClipboardUtils.copy(SeeActivity.this, title);
                } else {
                    downloadImages(index + 1, title);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A failed image is reported and the chain goes on; if it was the last one, only
                // the loading dialog is closed, with no clipboard copy.
                ToastUtils.show("下载失败,请稍后再试");
                if (index == imageUrls.size() - 1) {
                    dismissLoadingDialog();
                } else {
                    downloadImages(index + 1, title);
                }
            }
        });
    }

    @Override
    public void onSuccess(String tag, Object tObject) {
        if (isFinishing()){
            return;
        }
        if (TextUtils.equals(tag, listTag)) {
            // A null reply is handled as an empty list.
            List<Trend> data = tObject == null ? new ArrayList<>() : (List<Trend>) tObject;
            if (data == null || data.isEmpty()) {
                if (!isLoadMore) {//下拉刷新数据为空,显示空界面
                    showEmpty(tag);
                    return;
                } else {
                    // The page goes back one step so that the next load-more asks for the same
                    // page again: page 3 empty gives 2, and the next load-more requests 3.
                    page--;//没有数据,页数--
                }
            }
            // For example, a load-more returning 7 items sets hasNoMore, so canLoadMore becomes
            // false; a first-page reply never sets it, because isLoadMore is false.
            hasNoMore = data != null && data.size() < 10 && isLoadMore;
            // Only a load-more without reloadPage appends. Every other case replaces the
            // list with the returned data.
            if (isLoadMore && !reloadPage) {
                trends.addAll(data);
            } else {
                trends = data;
            }
            //转场
            ActivityCompat.setExitSharedElementCallback(this, new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    if (reenterBundle != null && trendImageView != null) {
                        int index = reenterBundle.getInt("index", 0);
                        sharedElements.clear();
                        names.clear();
                        if (trendImageView.getParent() != null && trendImageView.getParent().getParent() != null) {
                            sharedElements.put(trends.get(trendPosition).getDynamic_img().split("\\|")[index], trendImageView);
                            reenterBundle = null;
                        }
                    }
                }
            });
            // The footer shows if this is not the first page, or if the first page came back full
            // (10 or more items).
            showTrends(trends, isLoadMore, false, page != 1 || data.size() >= 10, !hasNoMore);
        } else if (TextUtils.equals(favoriteTag, tag)) {
            // Event 30 is also subscribed to by refreshList in this class, so this reload starts
            // again from page 1.
            ToastUtils.show("取消收藏成功");
            RxBus.getDefault().post(30, "");
        }
    }

    private void showTrends(List<Trend> trends, boolean isLoadMore, boolean hasHeader, boolean showFooter, boolean canLoadMore) {
        swipeRefresh.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
        // No header is used on this screen; the adapter decides from isLoadMore whether to append
        // or replace.
        adapter.setData(trends, isLoadMore, hasHeader, showFooter, canLoadMore);
    }

    @RxSubscribe(code = 30, observeOnThread = EventThread.MAIN)
    public void refreshList(String str) {
        // Event 30 leads to a full reload from page 1.
        onRefresh();
    }

    @RxSubscribe(code = 174, observeOnThread = EventThread.MAIN)
    public void oppenWxApp(String str) {
        // selectedTrend is set by the contact and share clicks; without one there is no trend id
        // for the path.
        if (selectedTrend == null)
            return;
        if (!AppUtils.isWxInstalled(this)) {
            ToastUtils.show(getResources().getString(R.string.install_wx_hint));
            return;
        }

        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        //发起请求
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";  // 小程序原始id
        // The path carries the trend id, so id 42 gives "pages/sub/detail/index?dynamicId=42".
        String url = "pages/sub/detail/index?dynamicId=" + selectedTrend.getId();
        //正式版:0，测试版:1，体验版:2
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

        req.path = url;
        wxapi.sendReq(req);
    }

    @RxSubscribe(code = 48, observeOnThread = EventThread.MAIN)
    public void storageDenied(String str) {
        // Only "2" opens the app settings; any other value is ignored.
        if (TextUtils.equals("2", str)) {
            IntentUtils.openAppSettings(this);
        }
    }

    @RxSubscribe(code = 49, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission(String str) {
        // "1" means storage permission was granted, and images are downloaded from the first
        // index. Otherwise a confirm dialog is shown whose tag "2" is what storageDenied checks
        // before opening app settings.
        if ("1".equals(str)) {
            // split takes a regex, so the '|' separator must be escaped.
            imageUrls = Arrays.asList(selectedTrend.getDynamic_img().split("\\|"));
            downloadImages(0, selectedTrend.getDynamic_title());
        } else {
            // The request code 48 is the same number that storageDenied subscribes to, and "2" is
            // the tag that storageDenied checks.
            showConfirmDialog(48, "存储权限被拒绝,是否去设置", getString(com.brarolia.wshypf.R.string.dialog_cancel), getString(com.brarolia.wshypf.R.string.admin_setting), "2", true, 8);
        }
    }
}

/*
 * Shows a paged list of shared posts (Trend items) with pull-to-refresh and scroll-to-load-more,
 * and handles the actions on each post. loadTrends sets the page number and the mode flags, then
 * the presenter reports back through onSuccess or onError with its tag. Those callbacks read the
 * same flags to decide whether to append, replace or show the empty view, so the flags must be set
 * before each request. Tapping an image opens a viewer with a shared-element transition, and the
 * return mapping depends on reenterBundle and clickedView. RxBus events drive refreshing, the
 * settings prompt, a mini-program launch and a one-by-one image download that ends by copying the
 * post title to the clipboard.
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
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.presenter.BasePresenter;
import com.brarolia.wshypf.presenter.ShareListPresenter;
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

public class ShareActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {

    MySwipeRefresh swipeRefresh;

    RecyclerView recyclerView;

    NestedScrollView emptyLayout;

    TextView emptyView;

    PublicTitle title;

    private ConfirmDialog dialog;

    /**
     * 列表请求
     */
    ShareListPresenter presenter;
    /**
     * 当前页
     */
    int page = 1;
    /**
     * 动态列表
     */
    List<Trend> trends = new ArrayList<>();
    /**
     * 适配器
     */
    TrendAdapter adapter;
    /**
     * 加载更多监听
     */
    LoadMoreListener loadMoreListener;
    /**
     * 是否是加载下一页
     */
    boolean isLoadMore = false;
    /**
     * 是否是重新请求当前页
     */
    boolean reloadPage = false;
    /**
     * 是否是最后一页
     */
    boolean isLastPage;
    /**
     * Tag given to ShareListPresenter and compared in onSuccess and onError to tell list responses
     * apart from any other tag.
     */
    String listPresenterTag = "ShareListPresenter";
    String favoritesPresenterTag = "DynamicFavoritesPresenter";
    boolean isFirstLoad;
    /**
     * Post last acted on through a contact or share click; oppenWxApp and the download flow read
     * it later and return early when it is null.
     */
    private Trend selectedTrend;
    BasePresenter helper;
    /**
     * Adapter position and view of the tapped image, kept so the exit shared-element callback can
     * map the returning transition back onto the same view.
     */
    private int clickedPosition;
    private View clickedView;
    /**
     * Extras from the viewer on return; set in onActivityReenter, then read once and cleared by
     * the shared-element callback.
     */
    private Bundle reenterBundle;
    /**
     * Image URLs of selectedTrend split on "|", indexed by downloadAndShare.
     */
    List<String> imageUrls;

    @Override
    public void onRefresh() {
        // A refresh restarts from page 1 and re-enables load-more.
        loadTrends(false, false);
    }

    /**
     * 加载数据
     */
    private void loadTrends(boolean isLoadMore, boolean reloadPage) {
        // Stored on the activity because the presenter's callbacks read these flags later, when
        // the response arrives.
        this.isLoadMore = isLoadMore;
        this.reloadPage = reloadPage;
        if (isLoadMore) {
            // isLoadMore means fetching the next page, so the page number advances;
            // onSuccess steps it back when that page comes back empty.
            page++;
        } else if (!reloadPage) {
            // Example: after loading pages 1 to 3, a refresh resets page to 1 and undoes any
            // load-more disablement left by an earlier failure.
            page = 1;
            loadMoreListener.setLoadMoreEnabled(true);
        }
        // The limit of 10 must match the size-10 checks in onSuccess, which treat a shorter page
        // as the last one.
        Map map = new HashMap();
        map.put("page", page + "");
        map.put("limit", "10");
        presenter.getShareList(map);
    }

    /**
     * 显示动态列表
     */
    private void showTrends(List<Trend> trends, boolean isLoadMore, boolean hasHeader, boolean showFooter, boolean canLoadMore) {
        // Shows the list and hides the empty layout; showEmpty does the reverse.
        swipeRefresh.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        adapter.setData(trends, isLoadMore, hasHeader, showFooter, canLoadMore);
    }

    public void showEmpty(String tag) {
        emptyView.setText(R.string.no_share);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_trend, 0, 0);
        emptyLayout.setVisibility(View.VISIBLE);
        // Makes the empty view tappable; onClick handles public_empty_view by retrying with a
        // refresh.
        ViewClickUtils.setOnClick(emptyView, this);
        swipeRefresh.setVisibility(View.GONE);
    }

    /**
     * @param fromTag      点击dialog发出事件的code
     */
    public void showConfirmDialog(int fromTag, String title, String leftBtnText, String rightBtnText, Object data, boolean cancelable, int type) {
        // Only one confirm dialog is shown at a time: while one is showing, a new request is
        // dropped rather than replacing it.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ConfirmDialog(this, fromTag, title, leftBtnText, rightBtnText, cancelable);
            dialog.setData(data);
            dialog.setStyle(type);
            dialog.show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect;
    }


    @Override
    public void onClick(View view, Object object) {
        int i = view.getId();
        if (i == R.id.public_title_left) {
            finish();
        } else if (i == R.id.trend_iv) {
            // For image taps the payload is the Integer adapter position, not a Trend.
            clickedPosition = (Integer) object;
            clickedView = view;
            Intent intent = new Intent(this, TouchImageViewActivity.class);
            intent.putExtra("images", trends.get(clickedPosition).getDynamic_img());
            intent.putExtra("position", 0);
            intent.putExtra("isUserTrend", false);
            intent.putExtra("trend", trends.get(clickedPosition));
            // The first URL of the "|"-separated image string is the transition name, and position
            // 0 is passed so the viewer opens on that first image.
            ContextCompat.startActivity(this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, trends.get(clickedPosition).getDynamic_img().split("\\|")[0]).toBundle());
        } else if (i == R.id.contact_tv) {
            selectedTrend = (Trend) object;
            // On one distribution channel the contact dialog is only for members (is_member == 1),
            // and non-members are sent to VipCenterActivity; every other channel always shows the
            // dialog.
            if (TextUtils.equals(ChannelUtils.getChannel(), "oppo")) {
                if (AMTApplication.getUserInfo().getIs_member() == 1) {
                    new ContactDialog(this, selectedTrend.getUser_id(), selectedTrend.getHead_img(), selectedTrend.getNickname(), selectedTrend.getWx(), selectedTrend.getTel(), selectedTrend.getQq()).show();
                } else {
                    IntentUtils.startActivity(this, VipCenterActivity.class, false);
                }
            } else {
                new ContactDialog(this, selectedTrend.getUser_id(), selectedTrend.getHead_img(), selectedTrend.getNickname(), selectedTrend.getWx(), selectedTrend.getTel(), selectedTrend.getQq()).show();
            }
        } else if (i == R.id.head_iv || i == R.id.name_tv) {
            Trend trend = (Trend) object;
            Intent intent = new Intent(this, UserDetailActivity.class);
            intent.putExtra("userId", trend.getUser_id());
            startActivity(intent);
        } else if (i == R.id.trend_rl || i == R.id.content_tv) {
            Trend trend = (Trend) object;
            Intent intent = new Intent(this, TrendDetailActivity.class);
            intent.putExtra("trendId", trend.getId());
            startActivity(intent);
        } else if (i == R.id.share_tv) {
            selectedTrend = (Trend) object;
            if (selectedTrend == null) {
                return;
            }
            Intent intent = new Intent(this, OneKeyShareActivity.class);
            intent.putExtra("trend", selectedTrend);
            startActivity(intent);
        } else if (i == R.id.public_empty_view) {
            onRefresh();
        }
    }

    @Override
    public void showLoading(String tag) {
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onError(String tag, String api, String msg) {
        if (!isFinishing()) {
            if (TextUtils.equals(tag, listPresenterTag)) {
                // A failed first page or refresh shows the empty view. A failed next page keeps
                // the list and stops further load-more attempts until a refresh re-enables them.
                if (!isLoadMore) {
                    showEmpty(tag);
                } else {
                    loadMoreListener.setLoadMoreEnabled(false);
                    showToast(msg);
                }
            } else {
                showToast(msg);
            }
        }
    }

    @Override
    public void hideLoading(String tag) {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onSuccess(String tag, Object result) {
        if (!isFinishing()) {
            if (TextUtils.equals(tag, listPresenterTag)) {
                // A null result is treated as an empty page.
                List<Trend> mList = result == null ? new ArrayList<>() : (List<Trend>) result;
                if (mList == null || mList.isEmpty()) {
                    // An empty refresh shows the empty view and stops. An empty next page undoes
                    // the page++ from loadTrends, so page again points at the last page that had
                    // data.
                    if (!isLoadMore) {
                        showEmpty(tag);
                        return;
                    } else {
                        page--;
                    }
                }
                //如果是加载更多且没有数据了，isLastPage设置为true
                isLastPage = mList != null && mList.size() < 10 && isLoadMore;
                //加载下一页时追加，否则替换列表
                if (isLoadMore && !reloadPage) {
                    trends.addAll(mList);
                } else {
                    // Refresh and reload replace the list reference with the response list.
                    trends = mList;
                }
                // Registered again on every successful load. It acts only after the viewer
                // returns, and maps the image name at the returned index to the tapped view.
                ActivityCompat.setExitSharedElementCallback(this, new SharedElementCallback() {
                    @Override
                    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                        if (reenterBundle == null || clickedView == null) {
                            return;
                        }
                        int index = reenterBundle.getInt("index", 0);
                        // Both are cleared first. If the tapped view has since left its parent
                        // chain, no shared element is mapped and the return runs without the image
                        // animation.
                        sharedElements.clear();
                        names.clear();
                        if (clickedView.getParent() == null || clickedView.getParent().getParent() == null) {
                            return;
                        }
                        // The key is the URL at the index the viewer reports; for example, index 2
                        // of "a|b|c" maps "c" to clickedView.
                        sharedElements.put(trends.get(clickedPosition).getDynamic_img().split("\\|")[index], clickedView);
                        // Cleared so the mapping applies to this one return only.
                        reenterBundle = null;
                    }
                });
                // The footer is hidden only for a short first page: page 1 with 7 items gives
                // false, while page 1 with 10 items, or any later page, gives true. Example: page
                // 2 returning 4 items sets isLastPage, appends them, and turns canLoadMore off.
                boolean showFooter = page != 1 || mList.size() >= 10;
                showTrends(trends, isLoadMore, false, showFooter, !isLastPage);
            } else if (TextUtils.equals(favoritesPresenterTag, tag)) {
                ToastUtils.show("取消收藏成功");
                // refreshList in this activity listens on code 30 and restarts the list from page
                // 1.
                RxBus.getDefault().post(30, "");
            }
        }
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void initData() {
        // The presenter must exist before the loadTrends call at the end of this method.
        presenter = new ShareListPresenter(listPresenterTag, this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(this);
        adapter = new TrendAdapter(this, this);
        // Created before the first loadTrends call, which uses it on a refresh.
        loadMoreListener = new LoadMoreListener(true) {
            @Override
            public void onLoadMore() {
                // Skips a next-page request while the swipe indicator is showing, so a load-more
                // does not overlap a refresh and overwrite page and the mode flags.
                if (!swipeRefresh.isRefreshing()) {
                    loadTrends(true, false);
                }
            }
        };
        recyclerView.addOnScrollListener(loadMoreListener);
        RecyclerView.LayoutManager verticalLayoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(verticalLayoutManager);
        recyclerView.setAdapter(adapter);
        loadTrends(false, false);
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(title.getLeftIv(), this);
    }

    @RxSubscribe(code = 48, observeOnThread = EventThread.MAIN)
    public void storageDenied(String type) {
        // Type "2" is the data handed to the confirm dialog in write_neicun_permission under code
        // 48; any other type does nothing.
        if (TextUtils.equals("2", type)) {
            //去设置
            IntentUtils.openAppSettings(ShareActivity.this);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the RxBus handlers below run only
        // between those two calls.
        RxBus.getDefault().register(this);
        swipeRefresh = findViewById(R.id.myswiperefresh);
        recyclerView = findViewById(R.id.attention_rv);
        emptyLayout = findViewById(R.id.nestedscrollview_empty);
        emptyView = findViewById(R.id.public_empty_view);
        title = findViewById(R.id.public_title_fl);
        title.setTitleTv("我的转发记录");
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Copies the viewer's result extras so the exit shared-element callback can read "index"
        // from them.
        reenterBundle = new Bundle(data.getExtras());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @RxSubscribe(code = 175, observeOnThread = EventThread.MAIN)
    public void oppenWxApp(String type) {
        // Needs a post chosen earlier through a contact or share click.
        if (selectedTrend == null) {
            return;
        }
        if (!AppUtils.isWxInstalled(this)) {
            ToastUtils.show(getResources().getString(R.string.install_wx_hint));
            return;
        }
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        // The mini-program page receives the post id as dynamicId, and the request targets the
        // release build.
        req.path = "pages/sub/detail/index?dynamicId=" + selectedTrend.getId();
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        iwxapi.sendReq(req);
    }

    /**
     * 刷新列表
     */
    @RxSubscribe(code = 30, observeOnThread = EventThread.MAIN)
    public void refreshList(String from) {
        //刷新
        onRefresh();
    }

    //获取完权限后
    @RxSubscribe(code = 49, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission(String type) {
        // Type "1" means permission was granted, so every image of the selected post is saved one
        // by one starting at index 0. Otherwise the user is asked whether to open settings.
        if ("1".equals(type)) {
            if (selectedTrend == null) {
                return;
            }
            imageUrls = Arrays.asList(selectedTrend.getDynamic_img().split("\\|"));
            downloadAndShare(0, selectedTrend.getDynamic_title());
        } else {
            showConfirmDialog(48, "存储权限被拒绝,是否去设置",
                    getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true, 8);
        }
    }

    /**
     * 依次下载图片，全部完成后复制文字到剪贴板
     */
    private void downloadAndShare(final int index, final String dynamicTitle) {
        // Called once per image, so the loading dialog is shown again for each index; only the
        // last index dismisses it.
        showLoadingDialog(R.string.loading_hint, false);
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                try {
                    // Integer.MIN_VALUE for width and height is Glide's original-size value. get()
                    // blocks, which is why the emitter runs on the io scheduler.
                    emitter.onNext(Glide.with(ShareActivity.this).load(imageUrls.get(index)).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure reaches the error consumer, which goes on with the later images.
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) {
                // Runs on the main thread: copies Glide's downloaded file into a "dxs" folder on
                // external storage and asks the media scanner to index the copy.
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                File f = new File(externalStorageDirectory, "dxs");
                if (!f.exists()) {
                    f.mkdirs();
                }
                //以时间戳命名
                String fileName = System.currentTimeMillis() + ".png";
                File file1 = new File(f, fileName);
                copyFile(file, file1);
                //发送广播，添加到相册
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file1)));
                // Recursion sets the order: images are fetched strictly one after another, and the
                // toast, clipboard dialog and title copy come only after the last index. Example:
                // with 3 URLs the calls run for index 0, 1 and 2 and finish at 2.
                if (index == imageUrls.size() - 1) {
                    dismissLoadingDialog();
                    ToastUtils.show("下载成功并复制文字到剪贴板");
                    new ClipboardDialog(ShareActivity.this).show();
                    ClipboardUtils.copy(ShareActivity.this, dynamicTitle);
                } else {
                    downloadAndShare(index + 1, dynamicTitle);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A failed image shows a toast and the chain moves on. If the last image fails,
                // only the dialog is dismissed and the title is not copied.
                ToastUtils.show("下载失败,请稍后再试");
                if (index == imageUrls.size() - 1) {
                    dismissLoadingDialog();
                } else {
                    downloadAndShare(index + 1, dynamicTitle);
                }
            }
        });
    }

    /**
     * 文件拷贝
     */
    public void copyFile(File src, File dst) {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            try {
                inStream = new FileInputStream(src);
                outStream = new FileOutputStream(dst);
                // Copies in 1 KB chunks until read returns -1 at end of file. Any exception is
                // printed and swallowed, so the caller still goes on to the media scan.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                // A stream that failed to open is null and is skipped; if inStream.close throws,
                // outStream is left open.
                if (inStream != null) inStream.close();
                if (outStream != null) outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Shows the trends saved in one collection folder as a paged, pull-to-refresh list, with the
 * folder id taken from the "collectId" extra. initView binds the views and registers on RxBus, and
 * initData then needs those views to build the presenter, adapter and scroll listener before it
 * requests page 1. loadTrends records page, isLoadMore and reloadPage, and onSuccess and onError
 * read them back when the presenter answers under listTag. Taps on a row open share, image viewer
 * (with a shared-element transition), detail, user or contact screens. RxBus events drive
 * refreshes (30), the sequential image download (46), the settings prompt (47) and a WeChat
 * mini-program launch (177).
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.presenter.BasePresenter;
import com.brarolia.wshypf.presenter.CollectListPresenter;
import com.brarolia.wshypf.common.adapter.TrendAdapter;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.ClipboardDialog;
import com.brarolia.wshypf.common.dialog.ContactDialog;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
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

public class CollectActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {
    PublicTitle titleBar;
    MySwipeRefresh swipeRefresh;
    RecyclerView recyclerView;
    NestedScrollView emptyContainer;
    TextView emptyView;
    List<Trend> trends = new ArrayList<>();
    TrendAdapter adapter;
    /**
     * Next page number to request; it starts at 1, is raised by load-more and is rolled back when
     * a load-more page comes back empty.
     */
    int page = 1;
    /**
     * Mode of the request in flight, read later by onSuccess and onError to choose between
     * appending and replacing.
     */
    boolean isLoadMore = false;
    boolean reloadPage = false;
    LoadMoreListener scrollListener;
    /**
     * Tag handed to the list presenter; callbacks compare their code against it to recognise list
     * responses.
     */
    String listTag = "CollectListPresenter";
    CollectListPresenter presenter;
    boolean isLastPage;
    boolean isFirstLoad;
    private ConfirmDialog dialog;
    /**
     * Adapter position of the tapped image, reused when the return transition maps shared
     * elements.
     */
    private int selectedPosition;
    private Trend selectedTrend;
    // 用来记录在新页面修改了视图
    private Bundle savedBundle;
    // 用来记录当前被点击View
    private View selectedView;
    /**
     * Callback code for a cancel-favorite response, handled in onSuccess.
     */
    String cancelTag = "DynamicFavoritesPresenter";
    BasePresenter trendPresenter;
    /**
     * URLs of the selected trend's images, filled before downloadImages walks through them by
     * index.
     */
    List<String> imageUrls;
    private String collectId;
    private String collectName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }


    /**
     * With isLoadMore the next page is fetched: page is incremented. With both flags false, page
     * resets to 1 and load-more is re-enabled. With only reloadPage true, the current page is
     * requested again.
     */
    private void loadTrends(boolean isLoadMore, boolean reloadPage) {
        // Stored in fields because the response arrives later in onSuccess or onError, which must
        // know what was asked for.
        this.isLoadMore = isLoadMore;
        this.reloadPage = reloadPage;
        if (isLoadMore) {
            page++;
        } else if (!reloadPage) {
            page = 1;
            // Turns load-more back on, since onError turns it off after a failed next-page
            // request.
            scrollListener.setLoadMoreEnabled(true);
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "10");
        // Limits the query to the folder chosen in the previous screen.
        params.put("folder_id", collectId);
        presenter.request(params);
    }

    private void showTrends(List<Trend> list,
                            boolean isLoadMore, boolean hasHeader, boolean showFooter, boolean canLoadMore) {
        // Hides the empty placeholder in case showEmpty displayed it on an earlier load.
        swipeRefresh.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
        adapter.setData(list, isLoadMore, hasHeader, showFooter, canLoadMore);
    }

    @Override
    public void onClick(View v, Object data) {
        switch (v.getId()) {
            case R.id.share_tv:
                selectedTrend = (Trend) data;
                if (selectedTrend == null)
                    return;
                Intent intent1 = new Intent(this, OneKeyShareActivity.class);
                intent1.putExtra("trend", selectedTrend);
                startActivity(intent1);
                break;
            case R.id.public_title_left:
                finish();
                break;
            case R.id.trend_iv:
                // For image taps the adapter passes the row position as an Integer, not a Trend.
                // The view is kept so the return transition can map back to it.
                selectedPosition = (Integer) data;
                selectedView = v;
                intent1 = new Intent(this, TouchImageViewActivity.class);
                intent1.putExtra("images", trends.get(selectedPosition).getDynamic_img());
                intent1.putExtra("position", 0);
                intent1.putExtra("trend", trends.get(selectedPosition));
                intent1.putExtra("isUserTrend", false);
                ActivityCompat.startActivity(this,
                        intent1,
                        ActivityOptionsCompat.makeSceneTransitionAnimation(this, v, trends.get(selectedPosition).getDynamic_img().split("\\|")[0]).
                                toBundle());
                break;
            case R.id.trend_rl:
            case R.id.content_tv:
                Trend trend = (Trend) data;
                intent1 = new Intent(this, TrendDetailActivity.class);
                intent1.putExtra("trendId", trend.getId());
                startActivity(intent1);
                break;
            case R.id.contact_tv:
                selectedTrend = (Trend) data;
                // Only the "oppo" channel gates the contact dialog behind membership: is_member ==
                // 1 shows it, otherwise the VIP page opens. Every other channel shows the dialog
                // directly.
                if (TextUtils.equals(ChannelUtils.getChannel(), "oppo")) {
                    if (AMTApplication.getUserInfo().getIs_member() == 1) {
                        new ContactDialog(this,
                                selectedTrend.getUser_id(),
                                selectedTrend.getHead_img(),
                                selectedTrend.getNickname(),
                                selectedTrend.getWx(),
                                selectedTrend.getTel(),
                                selectedTrend.getQq()).show();
                    } else IntentUtils.startActivity(this, VipCenterActivity.class, false);
                } else
                    new ContactDialog(this,
                            selectedTrend.getUser_id(),
                            selectedTrend.getHead_img(),
                            selectedTrend.getNickname(),
                            selectedTrend.getWx(),
                            selectedTrend.getTel(),
                            selectedTrend.getQq()).show();
                break;
            case R.id.head_iv:
            case R.id.name_tv:
                trend = (Trend) data;
                intent1 = new Intent(this, UserDetailActivity.class);
                intent1.putExtra("userId", trend.getUser_id());
                startActivity(intent1);
                break;
            case R.id.public_empty_view:
                onRefresh();
                break;
        }
    }

    @Override
    public void showLoading(String code) {
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onError(String code, String statuCode, String msg) {
        // Skips UI work when the response lands after the activity has started finishing.
        if (isFinishing()) return;
        if (TextUtils.equals(code, listTag)) {
            // A failed first page shows the empty state. A failed next page disables load-more, so
            // scrolling does not keep retrying.
            if (!isLoadMore) {
                showEmpty(code);
            } else {
                scrollListener.setLoadMoreEnabled(false);
                showToast(msg);
            }
        } else {
            showToast(msg);
        }
    }

    @Override
    public void hideLoading(String code) {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onSuccess(String code, Object result) {
        if (isFinishing()) return;
        if (TextUtils.equals(code, listTag)) {
            // A null result is treated as an empty page.
            List<Trend> list = result == null ? new ArrayList<>() : (List) result;
            if (list == null || list.isEmpty()) {
                // An empty next page rolls page back, so the following scroll asks for the same
                // number again. An empty refresh shows the empty state and stops here.
                if (isLoadMore) --page;
                else {
                    showEmpty(code);
                    return;
                }
            }
            // Example: a next-page request returning 7 items gives isLastPage = true. The adapter
            // then receives !isLastPage = false as canLoadMore.
            isLastPage = list != null && list.size() < 10 && isLoadMore;
            if (isLoadMore && !reloadPage) {
                trends.addAll(list);
            } else {
                // Refresh and reload replace the list reference instead of appending.
                trends = list;
            }
            // Re-registered on each successful load. After returning from the image viewer,
            // savedBundle (set in onActivityReenter) carries the index the viewer ended on. The
            // URL at that index is then mapped to the tapped view, so the return animation targets
            // the right image name.
            ActivityCompat.setExitSharedElementCallback(CollectActivity.this,
                    new SharedElementCallback() {
                        @Override
                        public void onMapSharedElements(List<String> names,
                                                        Map<String, View> sharedElements) {
                            if (savedBundle != null) {
                                if (selectedView == null) return;
                                // 返回时按大图页的下标重新映射共享元素
                                int index = savedBundle.getInt("index", 0);
                                sharedElements.clear();
                                names.clear();
                                // If the tapped view is no longer attached two levels up, the
                                // mappings stay cleared and no shared element is animated.
                                if (selectedView.getParent() == null || selectedView.getParent().getParent() == null)
                                    return;
                                sharedElements.put(trends.get(selectedPosition)
                                        .getDynamic_img()
                                        .split("\\|")[index], selectedView);
                                // Cleared so later transitions, not preceded by a reenter, keep
                                // the default mapping.
                                savedBundle = null;
                            }
                        }
                    });
            // Example: page 1 with 10 items gives true and shows the footer; page 1 with 6 items
            // gives false; any page after the first always shows it.
            boolean showFooter = (page != 1) || list.size() >= 10;
            showTrends(trends, isLoadMore, false, showFooter, !isLastPage);
        } else if (TextUtils.equals(cancelTag, code)) {
            ToastUtils.show("取消收藏成功");
            // Code 30 refreshes this list through refreshList. Code 35 is the code
            // CollectPacketActivity.refreshList subscribes to.
            RxBus.getDefault().post(30, "");
            RxBus.getDefault().post(35, "");
        }
    }

    public void showEmpty(String code) {
        emptyView.setText(R.string.no_collect);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_collect, 0, 0);
        emptyContainer.setVisibility(View.VISIBLE);
        // Tapping the placeholder reaches the public_empty_view case in onClick, which refreshes.
        ViewClickUtils.setOnClick(emptyView, this);
        swipeRefresh.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        titleBar.setTitleTv("我的收藏");
        presenter = new CollectListPresenter(listTag, this);
        //设置刷新栏颜色
        swipeRefresh.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(this);
        adapter = new TrendAdapter(this, this);
        scrollListener = new LoadMoreListener(true) {
            @Override
            public void onLoadMore() {
                // No next page is requested while a pull-to-refresh is running, so two list
                // requests never overlap from here.
                if (!swipeRefresh.isRefreshing()) {
                    loadTrends(true, false);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        loadTrends(false, false);
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
    }

    @RxSubscribe(code = 47, observeOnThread = EventThread.MAIN)
    public void storageDenied(String result) {
        // "2" is the data given to the code-47 dialog built in write_neicun_permission.
        if (TextUtils.equals("2", result)) {
            IntentUtils.openAppSettings(this);
        }
    }

    @Override
    public void initView(Bundle bundle) {
        RxBus.getDefault().register(this);
        collectId = getIntent().getStringExtra("collectId");
        swipeRefresh = findViewById(R.id.myswiperefresh);
        recyclerView = findViewById(R.id.attention_rv);
        emptyContainer = findViewById(R.id.nestedscrollview_empty);
        emptyView = findViewById(R.id.public_empty_view);
        titleBar = findViewById(R.id.public_title_fl);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Copies the viewer's result extras; onMapSharedElements reads "index" from them and then
        // clears the field.
        savedBundle = new Bundle(data.getExtras());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        loadTrends(false, false);
    }

    public void showDialog(int busCode, String title, String leftText, String rightText, Object data, boolean cancelable, int cancelVisibility) {
        // A new confirm dialog is built only when none is currently showing, so repeated triggers
        // do not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ConfirmDialog(this, busCode, title, leftText, rightText, cancelable);
            dialog.setCancelVisibility(cancelVisibility);
            dialog.setData(data);
            dialog.show();
        }
    }

    @RxSubscribe(code = 177, observeOnThread = EventThread.MAIN)
    public void oppenWxApp(String msg) {
        // Relies on selectedTrend having been set by a share or contact tap earlier.
        if (selectedTrend == null) return;
        if (!AppUtils.isWxInstalled(this)) {
            ToastUtils.show(getResources().getString(R.string.install_wx_hint));
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始id
        // The trend id is passed to the mini-program page as the dynamicId query parameter.
        req.path = "pages/sub/detail/index?dynamicId=" + selectedTrend.getId();                  // 拉起小程序页面的可带参路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    @RxSubscribe(code = 30, observeOnThread = EventThread.MAIN)
    public void refreshList(String add) {
        onRefresh();
    }

    @RxSubscribe(code = 46, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission(String hasPermisson) {
        if ("1".equals(hasPermisson)) {
            // Splits the '|'-separated image list and starts the chain at index 0. The title is
            // what ends up on the clipboard.
            imageUrls = Arrays.asList(selectedTrend.getDynamic_img().split("\\|"));
            downloadImages(0, selectedTrend.getDynamic_title());
        } else {
            showDialog(47, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel), getString(R.string.admin_setting), "2", true, View.GONE);
        }
    }

    /**
     * Downloads one image per call and recurses with i + 1 from the success or error callback, so
     * images are fetched strictly in order. Example with 3 URLs: i = 0 and i = 1 save and recurse,
     * and i = 2 dismisses the loading dialog. A failure on a non-last image shows a toast and
     * still moves on. A failure on the last one only dismisses the dialog.
     */
    private void downloadImages(int i, String title) {
        showLoadingDialog(R.string.loading_hint, false);
        Observable.create((ObservableOnSubscribe<File>) emitter -> {
            try {
                FutureTarget<File> future = Glide.with(CollectActivity.this).load(imageUrls.get(i))
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                // future.get() blocks until Glide has the file, which is why the work is
                // subscribed on the io scheduler.
                emitter.onNext(future.get());
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                // The copy goes into a "dxs" folder under external storage, created on first use,
                // named from the current time in milliseconds.
                File file1 = Environment.getExternalStorageDirectory();
                File file2 = new File(file1, "dxs");
                if (!file2.exists()) {
                    file2.mkdirs();
                }
                String jpgName = System.currentTimeMillis() + ".png";
                File copyFile = new File(file2, jpgName);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);//广播刷新相册
                Uri contentUri = Uri.fromFile(copyFile);
                mediaScanIntent.setData(contentUri);
                CollectActivity.this.copyFile(file, copyFile);
                // Sent after the copy, so the media scanner finds the file already written.
                sendBroadcast(mediaScanIntent);
                if (i == imageUrls.size() - 1) {
                    dismissLoadingDialog();
                    ToastUtils.show("下载成功并复制文字到剪贴板");
                    new ClipboardDialog(CollectActivity.this).show();
                    ClipboardUtils.copy(CollectActivity.this, title);
                } else {
                    downloadImages(i + 1, title);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ToastUtils.show("下载失败,请稍后再试");
                if (i == imageUrls.size() - 1) {
                    dismissLoadingDialog();
                } else {
                    downloadImages(i + 1, title);
                }
            }
        });
    }

    /**
     * 复制单个文件
     *
     * @param oldFile 原文件
     * @param newFile 复制后的文件
     */
    public void copyFile(File oldFile, File newFile) {
        // Streams in 1024-byte chunks until read returns no more bytes. Exceptions are printed and
        // not rethrown, so the caller cannot tell a failed copy apart from a successful one. Both
        // streams are closed in finally whenever they were opened.
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(oldFile);
            outputStream = new FileOutputStream(newFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

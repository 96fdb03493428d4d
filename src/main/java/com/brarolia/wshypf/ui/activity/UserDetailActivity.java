/*
 * Shows one merchant's profile page: a header loaded by UserHeadPresenter, and a paged list of
 * trends below it. The list can come from the merchant's own trends, from one category picked in a
 * dialog, or from an image search. Presenters answer through onSuccess and onError, keyed by the
 * tag strings below. The classLabelId field decides which list source a pull-to-refresh, load-more
 * or empty-view retry uses. Dialogs and other screens answer through RxBus integer codes handled
 * by the @RxSubscribe methods, which work only between the register call in initView and the
 * unregister call in onDestroy. When the page was opened with isSplash set, leaving it runs a
 * login check instead of only finishing.
 */
package com.brarolia.wshypf.ui.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import com.google.android.material.appbar.AppBarLayout;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.darsh.multipleimageselect.models.Image;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.FenLei;
import com.brarolia.wshypf.bean.ShareInfoBean;
import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.bean.UserHead;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.data.user.UserManager;
import com.brarolia.wshypf.presenter.AttentionPresenter;
import com.brarolia.wshypf.presenter.BasePresenter;
import com.brarolia.wshypf.presenter.BindJpushPresenter;
import com.brarolia.wshypf.presenter.FenLeiTrendPresenter;
import com.brarolia.wshypf.presenter.LoginPresenter;
import com.brarolia.wshypf.presenter.UserHeadPresenter;
import com.brarolia.wshypf.presenter.UserTrendPresenter;
import com.brarolia.wshypf.common.adapter.TrendListAdapter2;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.ClipboardDialog;
import com.brarolia.wshypf.common.dialog.CollectMoreDialog;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.common.dialog.ContactDialog;
import com.brarolia.wshypf.common.dialog.DanbaoDialog;
import com.brarolia.wshypf.common.dialog.FenLeiSelectDialog;
import com.brarolia.wshypf.common.dialog.ShopExpireDialog;
import com.brarolia.wshypf.utils.AppUtils;
import com.brarolia.wshypf.utils.ChannelUtils;
import com.brarolia.wshypf.utils.ClipboardUtils;
import com.brarolia.wshypf.utils.DensityUtils;
import com.brarolia.wshypf.utils.ImageLoader2;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.NetworkUtils;
import com.brarolia.wshypf.utils.PermissionUtils;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.ShareConfig;
import com.brarolia.wshypf.utils.ShareHelperFactory;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.widget.ExpandableTextView;
import com.brarolia.wshypf.ui.widget.MySwipeRefresh;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.compress.CompressImage;
import org.devio.takephoto.compress.CompressImageImpl;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.uitl.TUtils;

/**
 * 商家主页
 */
public class UserDetailActivity extends BaseActivity2
        implements
        SwipeRefreshLayout.OnRefreshListener {

    MySwipeRefresh swipeRefresh;
    RecyclerView trendRecyclerView;
    NestedScrollView emptyContainer;
    TextView emptyTextView;
    TrendListAdapter2 trendAdapter;
    /**
     * Backing list handed to the adapter. A first-page result replaces the reference with the
     * presenter's own list, a load-more result is appended to it, and refreshSelectList swaps in a
     * fresh empty list. clickedTrendIndex indexes into it for the image viewer.
     */
    List<Trend> trends = new ArrayList<>();
    LoadMoreListener loadMoreListener;

    ShimmerFrameLayout shimmerLayout;

    /**
     * 1-based page of the merchant's own trends. loadUserTrends increments it before a load-more
     * request, and onSuccess decrements it again when that page comes back empty.
     */
    int page = 1;
    /**
     * Page counter for the category list. It follows the same increment and undo rules as page,
     * but in loadFenLeiTrends and the fenLeiTrendTag branch of onSuccess.
     */
    int fenLeiPage = 1;
    /**
     * isLoadingTrends and isLoadingFenLei record whether the request in flight is a load-more.
     * onSuccess reads them to choose append or replace, and onError reads them to choose a toast
     * or the empty view. hasNoMore is computed in onSuccess and decides whether the adapter shows
     * its load-more footer.
     */
    boolean isAutoRefresh, isLoadingTrends = false, isLoadingFenLei = false, isRefresh = false, isRefreshFenLei = false,
            hasNoMore;
    /**
     * Each tag is given to one presenter's constructor and then compared in onSuccess and onError
     * to tell which request a callback belongs to. Renaming one on only one side would make its
     * results fall into the final else branches.
     */
    String userTrendTag = "UserTrendListPresenter";
    String fenLeiTrendTag = "FenLeiTrendListPresenter";
    String userHeadTag = "UserHeadPresenter";
    String attentionTag = "AttentionPresenter";
    /**
     * Mirrors the follow state of the shown merchant. It is set from the header's is_attention
     * value, and the attentionTag branch of onSuccess inverts it after each successful request.
     */
    boolean isAttention = false;
    String favoritesTag = "DynamicFavoritesPresenter";
    String loginTag = "login";
    String bindJpushTag = "bindJpush";
    /**
     * True when the isSplash extra was set. It makes the back icon, the back key and a failed
     * header load run checkLoginState instead of finish().
     */
    boolean fromSplash = false;

    /**
     * Extras returned by the image viewer through onActivityReenter. The exit shared-element
     * callback reads its "index" entry once and then sets this back to null.
     */
    private Bundle reenterBundle;
    /**
     * clickedTrendIndex and clickedView record which trend and which thumbnail started the
     * image-viewer transition. The return transition uses them to map the image the viewer ended
     * on back onto that thumbnail.
     */
    private int clickedTrendIndex;
    private View clickedView;


    UserHeadPresenter userHeadPresenter;
    AttentionPresenter attentionPresenter;
    UserTrendPresenter userTrendPresenter;
    FenLeiTrendPresenter fenLeiTrendPresenter;
    /**
     * Stays null until the header request succeeds. Most click handlers and all three long-press
     * copies return early while it is null.
     */
    private UserHead userHead;
    TextView timeTv;
    ImageView headIv;
    TextView nameTv;
    TextView idTv;
    ImageView vipIcon;
    private String userId;
    /**
     * classLabelId being empty or null means the list shows the merchant's own trends. Any other
     * value is sent as dynamic_class_label_id and switches refresh, retry and load-more to the
     * category list. className is only shown in the chip.
     */
    private String classLabelId, className;
    AppBarLayout appBarLayout;
    RelativeLayout fenLeiLayout;
    TextView fenLeiTv;
    TextView fenLeiNameTv;
    ImageView clearFenLeiIcon;
    TextView shareTv;
    TextView contactTv;
    private RelativeLayout titleRL;
    TextView attentionTv;
    ImageView attentionIv;
    RelativeLayout attentionRl;
    TextView startNewDynamicTv;
    TextView browseTv;
    TextView attentionCountTv;
    ImageView supportIcon;
    TextView guaranteeHint;
    ImageView rightsIcon;
    LinearLayout rightsLayout;
    ExpandableTextView signTv;
    TextView idSourceTv;
    TextView idExpandTv;
    View headLine;

    private RelativeLayout headContainer;

    private TextView title;

    private ImageView moreIcon;
    private ImageView backIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    public void onStateChanged(int state, int reason) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        RxBus.getDefault().register(this);
        swipeRefresh = (MySwipeRefresh) findViewById(R.id.myswiperefresh);
        trendRecyclerView = (RecyclerView) findViewById(R.id.user_trend_rv);
        emptyContainer = (NestedScrollView) findViewById(R.id.nestedscrollview_empty);
        emptyTextView = (TextView) findViewById(R.id.public_empty_view);
        attentionTv = (TextView) findViewById(R.id.attention_tv);
        attentionRl = (RelativeLayout) findViewById(R.id.attention_rl);
        attentionIv = (ImageView) findViewById(R.id.attention_iv);
        headIv = (ImageView) findViewById(R.id.head_iv);
        vipIcon = (ImageView) findViewById(R.id.vip_icon);
        nameTv = (TextView) findViewById(R.id.name_tv);
        idTv = (TextView) findViewById(R.id.id_tv);
        timeTv = (TextView) findViewById(R.id.time_tv);
        startNewDynamicTv = (TextView) findViewById(R.id.tab1_tv);
        browseTv = (TextView) findViewById(R.id.tab2_tv);
        attentionCountTv = (TextView) findViewById(R.id.tab3_tv);
        fenLeiTv = (TextView) findViewById(R.id.fenlei_tv);
        clearFenLeiIcon = (ImageView) findViewById(R.id.clear_fenlei_iv);
        fenLeiNameTv = (TextView) findViewById(R.id.fenlei_name_tv);
        fenLeiLayout = (RelativeLayout) findViewById(R.id.fenlei_rl);
        shareTv = (TextView) findViewById(R.id.share_tv);
        contactTv = (TextView) findViewById(R.id.contact_tv);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmerLayout);
        rightsLayout = (LinearLayout) findViewById(R.id.quanyi_ll);
        guaranteeHint = (TextView) findViewById(R.id.danbao_hint);
        supportIcon = (ImageView) findViewById(R.id.surpport_tv);
        rightsIcon = (ImageView) findViewById(R.id.quanyi_2_tv);
        signTv = (ExpandableTextView) findViewById(R.id.expandable_text);
        idSourceTv = (TextView) findViewById(R.id.id_source_textview);
        idExpandTv = (TextView) findViewById(R.id.id_expand_textview);

        // Loading shimmer: a linear alpha highlight with no tilt sweeps left to right over 2000 ms
        // at base alpha 0.9 and restarts at the start of each cycle.
        shimmerLayout.setShimmer(new com.facebook.shimmer.Shimmer.AlphaHighlightBuilder().setTilt(0)
                .setDirection(com.facebook.shimmer.Shimmer.Direction.LEFT_TO_RIGHT)
                .setBaseAlpha(0.9f)
                .setDuration(2000)
                .setDropoff(0.3f)
                .setRepeatMode(ValueAnimator.RESTART)
                .setShape(com.facebook.shimmer.Shimmer.Shape.LINEAR).build());
        shimmerLayout.startShimmer();

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        titleRL = (RelativeLayout) findViewById(R.id.title_rl);
        headContainer = (RelativeLayout) findViewById(R.id.head_container_rl);
        title = (TextView) findViewById(R.id.title);
        moreIcon = (ImageView) findViewById(R.id.title_more_iv);
        backIcon = (ImageView) findViewById(R.id.title_back_iv);
        headLine = findViewById(R.id.head_line);

        ShapeUtils.setRoundBackground(contactTv, 0.0F, 0,
                4, R.color.color_1d1d1d);
        ShapeUtils.setRoundBackground(fenLeiNameTv, 1.0F,
                R.color.color_f44c4c, 4, 0);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        fromSplash = intent.getBooleanExtra("isSplash", false);
        userHeadPresenter = new UserHeadPresenter(userHeadTag, this);
        attentionPresenter = new AttentionPresenter(attentionTag, this);
        userHeadPresenter.request(userId);
        userTrendPresenter = new UserTrendPresenter(userTrendTag, this);
        fenLeiTrendPresenter = new FenLeiTrendPresenter(fenLeiTrendTag, this);

        // The four colours cycle in the pull-to-refresh spinner. setOnRefreshListener routes a
        // pull to onRefresh, which reloads page 1 of whichever source is active.
        swipeRefresh.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(this);
        trendAdapter = new TrendListAdapter2(this, this);
        // The listener must exist before the first loadUserTrends call at the end of this method,
        // because that call runs setLoadMoreEnabled on it. Passing true starts it enabled.
        loadMoreListener = new LoadMoreListener(true) {
            @Override
            public void onLoadMore() {
                // Skips load-more while the refresh spinner is showing, so a page increment never
                // overlaps a page-1 reload. It then picks the same list source that onRefresh
                // would use.
                if (!swipeRefresh.isRefreshing()) {
                    if (TextUtils.isEmpty(classLabelId)) {
                        loadUserTrends(true, false);
                    } else {
                        loadFenLeiTrends(true, false);
                    }
                }
            }
        };
        trendRecyclerView.addOnScrollListener(loadMoreListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        trendRecyclerView.setHasFixedSize(false);
        trendRecyclerView.setLayoutManager(layoutManager);
        trendRecyclerView.setAdapter(trendAdapter);
        // First load: page 1 of the merchant's own trends, with no category and no image search
        // yet.
        loadUserTrends(false, false);

    }

    @Override
    public void initListener() {
        // Toggles the title bar as the app bar collapses.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The title and the divider appear only once the header has scrolled fully out of
                // view. With a 600 px header, an offset of -600 shows them and -300 hides them.
                // The bar background is white in both branches.
                if (Math.abs(verticalOffset) >= headContainer.getHeight()) {
                    titleRL.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
                    title.setVisibility(View.VISIBLE);
                    headLine.setVisibility(View.VISIBLE);
                } else {
                    titleRL.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
                    title.setVisibility(View.INVISIBLE);
                    headLine.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Every view registered here is dispatched by id in onClick(View, Object), together with
        // an optional data object.
        ViewClickUtils.setOnClick(moreIcon, this);
        ViewClickUtils.setOnClick(backIcon, this);
        ViewClickUtils.setOnClick(attentionRl, this);
        ViewClickUtils.setOnClick(fenLeiTv, this);
        ViewClickUtils.setOnClick(shareTv, this);
        ViewClickUtils.setOnClick(contactTv, this);
        ViewClickUtils.setOnClick(shareTv, this);
        ViewClickUtils.setOnClick(rightsIcon, this);
        ViewClickUtils.setOnClick(supportIcon, this);
        ViewClickUtils.setOnClick(clearFenLeiIcon, this);
        ViewClickUtils.setOnClick(findViewById(R.id.search_ll), this);
        ViewClickUtils.setOnClick(findViewById(R.id.search_pic_iv), this);
        ViewClickUtils.setOnClick(findViewById(R.id.search_pic_hint_iv), this);
        // Copies the signature on long press. Returning false reports the long press as not
        // consumed.
        idSourceTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (userHead == null) return false;
                IntentUtils.copyWithToast(UserDetailActivity.this, userHead.getSign(), "签名复制成功", v);
                return false;
            }
        });
        nameTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (userHead == null) return false;
                // Copies the same name onSuccess puts in nameTv: the remark name when one is set,
                // otherwise the nickname.
                if (TextUtils.isEmpty(userHead.getRemark_name())) {
                    IntentUtils.copyWithToast(UserDetailActivity.this, userHead.getNickname(), "商家名称复制成功", v);
                } else {
                    IntentUtils.copyWithToast(UserDetailActivity.this, userHead.getRemark_name(), "商家名称复制成功", v);
                }
                return false;
            }
        });
        idTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (userHead == null) return false;
                IntentUtils.copyWithToast(UserDetailActivity.this, userHead.getUser_id(), "商家ID复制成功", v);
                return false;
            }
        });
    }

    /**
     * Created only inside checkLoginState. Its result arrives in the loginTag branch of onSuccess.
     * jpushPresenter is created in that branch.
     */
    LoginPresenter loginPresenter;
    BindJpushPresenter jpushPresenter;

    /**
     * 获取用户动态
     */
    private void loadUserTrends(boolean isLoadingMore, boolean isRefresh) {
        this.isLoadingTrends = isLoadingMore;
        this.isRefresh = isRefresh;
        if (isLoadingMore) {
            page++;
        } else if (!isRefresh) {
            page = 1;
            loadMoreListener.setLoadMoreEnabled(true);
        }
        // The fixed limit of 10 is the same size onSuccess compares a result against to decide
        // whether more pages may exist.
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", "10");
        map.put("user_id", userId);
        // content carries the encoded search image set by photoSelect. It stays on every
        // user-trend request, load-more included, until onRefresh clears it.
        if (imageContent != null) map.put("content", imageContent);
        // channal_name is added only for the two channels named here. Other channels send no
        // channel parameter.
        if (TextUtils.equals(ChannelUtils.getChannel(), "huawei") || TextUtils.equals(ChannelUtils.getChannel(), "oppo"))
            map.put("channal_name", ChannelUtils.getChannel());
        userTrendPresenter.getTrends(map);
    }

    /**
     * 获取分类动态
     */
    private void loadFenLeiTrends(boolean isLoadingMore, boolean isRefresh) {
        this.isLoadingFenLei = isLoadingMore;
        this.isRefreshFenLei = isRefresh;
        if (isLoadingMore) {
            fenLeiPage++;
        } else if (!isRefresh) {
            fenLeiPage = 1;
            loadMoreListener.setLoadMoreEnabled(true);
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", fenLeiPage + "");
        map.put("limit", "10");
        map.put("dynamic_class_label_id", classLabelId);
        if (TextUtils.equals(ChannelUtils.getChannel(), "huawei") || TextUtils.equals(ChannelUtils.getChannel(), "oppo"))
            map.put("channal_name", ChannelUtils.getChannel());
        fenLeiTrendPresenter.request(map);
    }

    /**
     * 检测登录状态
     */
    private void checkLoginState() {
        UserInfo userInfo = null;
        if (UserManager.getInstance().queryByUserId((String) SpUtils.get("KEY_LOGIN_USERID",
                "0")).size() > 0)
            userInfo = (UserInfo) UserManager.getInstance().queryByUserId((String) SpUtils.get("KEY_LOGIN_USERID",
                    "0")).get(0);
        // Any of three conditions counts as logged out: no stored record, a record with an empty
        // user id, or the KEY_IS_LOGIN flag being false.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId()) ||
                !(boolean) SpUtils.get("KEY_IS_LOGIN", false)) {

            AMTApplication.setUserInfo(null);
            SpUtils.put("KEY_LOGIN_USERID", "0");
            IntentUtils.startActivity(this, LoginActivity.class, true);
            SpUtils.put("KEY_IS_LOGIN", false);
        } else {
            // Without a connection, the re-login cannot run, so the stored session is dropped the
            // same way as in the logged-out branch.
            if (NetworkUtils.isConnected(UserDetailActivity.this)) {
                loginPresenter = new LoginPresenter(loginTag, this);
                HashMap<String, String> map = new HashMap<>();
                loginPresenter.login(map);
            } else {
                SpUtils.put("KEY_LOGIN_USERID", "0");
                AMTApplication.setUserInfo(null);
                IntentUtils.startActivity(this, LoginActivity.class, true);
                SpUtils.put("KEY_IS_LOGIN", false);
            }
        }
    }

    /**
     * 显示动态列表
     *
     * @param trends          动态数组
     * @param isLoadingMore   是否加载更多
     * @param isRefresh       下拉刷新
     * @param canLoadingMore  是否可以加载更多
     * @param ifShowLoadMore  是否显示加载更多View
     */
    private void showTrendList(List<Trend> trends, boolean isLoadingMore, boolean isRefresh, boolean canLoadingMore,
                               boolean ifShowLoadMore) {
        // Shows the list and hides the empty view before passing data on, so a list that follows
        // an empty state becomes visible again.
        swipeRefresh.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
        trendAdapter.setData(trends, isLoadingMore, isRefresh, canLoadingMore, ifShowLoadMore);
    }

    /**
     * 显示空布局
     */
    public void showEmptyView(String tag) {
        emptyTextView.setText(R.string.no_trend);
        emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_trend, 0, 0);
        emptyContainer.setVisibility(View.VISIBLE);
        ViewClickUtils.setOnClick(emptyTextView, this);
        swipeRefresh.setVisibility(View.GONE);
    }

    private ConfirmDialog confirmDialog;

    /**
     * 弹出通用提示Dialog
     *
     * @param type        dialog类型,用于回调处理
     * @param content     dialog内容
     * @param leftTxt     左按钮文字
     * @param rightTxt    右按钮文字
     * @param obj         带的额外参数
     * @param cancelable  点击外部或返回键是否关闭
     * @param cancelVisibility 左按钮的可见性
     */
    public void showConfirmDialog(int type, String content, String leftTxt, String rightTxt,
                                  Object obj, boolean cancelable, int cancelVisibility) {
        // Only one confirm dialog shows at a time. A call made while one is showing is dropped.
        // The types used in this class (42, 81 and 82) are the codes of the @RxSubscribe handlers
        // that open app settings when given "2", the obj passed with them.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new ConfirmDialog(this, type,
                    content, leftTxt, rightTxt, cancelable);
            confirmDialog.setData(obj);
            confirmDialog.setCancelVisibility(cancelVisibility);
            confirmDialog.show();
        }
    }

    BasePresenter cardPresenter;
    private Trend selectedTrend;
    private ShareConfig shareHelper;

    @Override
    public void onClick(View view, Object data) {
        int id = view.getId();
        if (id == R.id.public_empty_view) {
            // Retries page 1 from the source that is active now: the merchant's trends when no
            // category is set, otherwise the category.
            if (TextUtils.isEmpty(classLabelId)) {
                loadUserTrends(false, false);
            } else {
                loadFenLeiTrends(false, false);
            }
        } else if (id == R.id.trend_rl || id == R.id.content_tv) {
            selectedTrend = (Trend) data;
            Intent intent = new Intent(this, TrendDetailActivity.class);
            intent.putExtra("trendId", selectedTrend.getId());
            this.startActivity(intent);
        } else if (id == R.id.title_back_iv) {//返回键
            // The back icon behaves like onBackPressed: from splash it runs the login check,
            // otherwise it only finishes.
            if (fromSplash) {
                checkLoginState();
            } else {
                this.finish();
            }
        } else if (id == R.id.search_ll) {//搜索
            Intent intent = new Intent(this, SearchActivity.class);
            // isShop and userId open the search screen for this merchant only.
            intent.putExtra("isShop", true);
            intent.putExtra("userId", userId);
            this.startActivity(intent);
        } else if (id == R.id.search_pic_iv || id == R.id.search_pic_hint_iv) {//搜图
            // cameraGranted becomes true only in camera_permission. Until then, a tap starts the
            // permission chain: storage with code 80, then ime_permission asks for the camera with
            // code 83, then camera_permission opens the picker.
            if (cameraGranted) {
                Intent intent = new Intent(this, PhotoActivity.class);
                intent.putExtra("num", 1);
                intent.putExtra("isSearch", true);
                // rxBusCode 79 is the code photoSelect subscribes to, and num 1 asks for a single
                // image.
                intent.putExtra("rxBusCode", 79);
                this.startActivity(intent);
            } else {
                PermissionUtils.request(this, 80, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (id == R.id.title_more_iv) {
            if (userHead == null) return;
            showComplainDialog();
        } else if (id == R.id.attention_rl) {
            if (userHead == null) return;
            // The same request both follows and unfollows. The attentionTag branch of onSuccess
            // decides what the button shows from the isAttention value held before the call.
            attentionPresenter.request(userId);
        } else if (id == R.id.fenlei_tv) {
            // The dialog gets code 158, which refreshSelectList subscribes to, and the current
            // classLabelId.
            FenLeiSelectDialog fenLeiSelectDialog = new FenLeiSelectDialog(this,
                    158, userId, classLabelId);
            fenLeiSelectDialog.show();
        } else if (id == R.id.clear_fenlei_iv) {
            // Clearing the category empties classLabelId before onRefresh, so the reload goes back
            // to page 1 of the merchant's own trends and also drops any image search.
            fenLeiLayout.setVisibility(View.GONE);
            classLabelId = "";
            onRefresh();
        } else if (id == R.id.contact_tv) {
            if (userHead == null) return;
            // On the oppo channel, contact details require membership: non-members are sent to
            // VipCenterActivity, and members get the contact dialog, except one fixed user id,
            // which opens ChatActivity instead. Other channels always get the contact dialog.
            // AMTApplication.getUserInfo() must be set on this path.
            if (TextUtils.equals(ChannelUtils.getChannel(), "oppo")) {
                if (AMTApplication.getUserInfo().getIs_member() == 1) {
                    if (TextUtils.equals(AMTApplication.getUserInfo().getUserId(), "602575")) {
                        Intent intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("name", userHead.getNickname());
                        intent.putExtra("userId", userId);
                        intent.putExtra("head", userHead.getHead_img());
                        intent.putExtra("wx", userHead.getWx());
                        intent.putExtra("phone", userHead.getTel());
                        intent.putExtra("qq", userHead.getQq());
                        this.startActivity(intent);
                    } else {
                        ContactDialog contactDialog = new ContactDialog(this, userId
                                , userHead.getHead_img(), userHead.getNickname(), userHead.getWx()
                                , userHead.getTel(), userHead.getQq());
                        contactDialog.show();
                    }

                } else {
                    IntentUtils.startActivity(this, VipCenterActivity.class, false);
                }
            } else {
                ContactDialog contactDialog = new ContactDialog(this, userId
                        , userHead.getHead_img(), userHead.getNickname(), userHead.getWx()
                        , userHead.getTel(), userHead.getQq());
                contactDialog.show();
            }
        } else if (id == R.id.trend_share_tv) {
            // Here data is the Trend whose share button was tapped, and it is passed whole to the
            // share screen.
            selectedTrend = (Trend) data;
            Intent intent = new Intent(this, OneKeyShareActivity.class);
            intent.putExtra("trend", selectedTrend);
            this.startActivity(intent);
        } else if (id == R.id.share_tv) {
            if (userHead == null) return;
            // Profile sharing goes through WeChat, so without it installed only a toast is shown.
            if (!AppUtils.isWxInstalled(this)) {
                ToastUtils.show(getResources().getString(R.string.install_wx_hint));
                return;
            }
            int w = getWindow().getDecorView().getRootView().getWidth();
            int h = getWindow().getDecorView().getRootView().getHeight();
            Bitmap tBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            // Snapshots the whole window through the drawing cache and scales it to the window's
            // width and height. That bitmap becomes the share image, alongside the header's
            // nickname, content text and user id and a fixed share URL.
            View view1 = getWindow().getDecorView().getRootView();
            view1.setDrawingCacheEnabled(true);
            view1.buildDrawingCache();
            Bitmap bitmap = Bitmap.createScaledBitmap(view1.getDrawingCache(), w, h, true);
            ShareInfoBean shareInfoBean = new ShareInfoBean();
            shareInfoBean.share_img = userHead.getHead_img();
            shareInfoBean.share_intr = userHead.getNickname();
            shareInfoBean.share_title = userHead.getContent();
            shareInfoBean.share_url = "http://www.baidu.com";
            shareInfoBean.share_bitmap = bitmap;
            shareInfoBean.userId = userHead.getUser_id();
            shareProfile(shareInfoBean);
        } else if (id == R.id.trend_iv) {
            if (userHead == null) return;
            // Here data is the trend index. The transition name is the first image URL of the
            // trend's '|'-separated list, the same key the exit callback in onSuccess uses when
            // the viewer returns. The viewer opens at position 0.
            clickedTrendIndex = (int) data;
            clickedView = view;
            Intent intent = new Intent(this, TouchImageViewActivity.class);
            intent.putExtra("images", trends.get(clickedTrendIndex).getDynamic_img());
            intent.putExtra("position", 0);
            intent.putExtra("isUserTrend", true);
            intent.putExtra("trend", trends.get(clickedTrendIndex));
            intent.putExtra("user", userHead);
            ContextCompat.startActivity(this, intent,
                    ActivityOptionsCompat.
                            makeSceneTransitionAnimation(
                                    this, view,
                                    trends.get(clickedTrendIndex).
                                            getDynamic_img().
                                            split("\\|")[0]).toBundle());
        } else if (id == R.id.surpport_tv) {
            // The guarantee text comes from preferences. With nothing stored, the dialog gets an
            // empty string.
            DanbaoDialog danbaoDialog = new DanbaoDialog(this,
                    (String) SpUtils.get("KEY_DANBAO_CONTENT", ""));

            danbaoDialog.show();
        } else if (id == R.id.quanyi_2_tv) {
            if (userHead == null) return;

            // The rights text is chosen by matching the header content against three fixed labels,
            // the same ones onSuccess uses to pick rightsIcon. Any other content opens no dialog.
            if (TextUtils.equals("7天无理由退换", userHead.getContent())) {
                DanbaoDialog danbaoDialog = new DanbaoDialog(this,
                        (String) SpUtils.get("KEY_SEVEN_CONTENT", ""));
                danbaoDialog.show();
            } else if (TextUtils.equals("支持换码", userHead.getContent())) {
                DanbaoDialog danbaoDialog = new DanbaoDialog(this,
                        (String) SpUtils.get("KEY_HUANMA_CONTENT", ""));
                danbaoDialog.show();

            } else if (TextUtils.equals("支持换款", userHead.getContent())) {
                DanbaoDialog danbaoDialog = new DanbaoDialog(this,
                        (String) SpUtils.get("KEY_HUANKUAN_CONTENT", ""));
                danbaoDialog.show();

            }


        }
    }

    /**
     * 分享商家主页
     */
    private void shareProfile(ShareInfoBean shareInfoBean) {
        // The share helper is created on the first share and reused for later ones.
        if (shareHelper == null) {
            shareHelper = ShareHelperFactory.create(this);
        }
        shareHelper.share(shareInfoBean.share_title, shareInfoBean.share_intr,
                shareInfoBean.share_url, shareInfoBean.share_bitmap, shareInfoBean.userId);
    }


    @Override
    public void showLoading(String tag) {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * 打开微信小程序中的商家页
     */
    @RxSubscribe(code = 172, observeOnThread = EventThread.MAIN)
    public void oppenWxApp(String type) {
        if (userHead == null) return;
        if (!AppUtils.isWxInstalled(this)) {
            ToastUtils.show(getResources().getString(R.string.install_wx_hint));
            return;
        }
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = "pages/sub/business/index?userId=" + userHead.getUser_id();
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxapi.sendReq(req);
    }

    @RxSubscribe(code = 42, observeOnThread = EventThread.MAIN)
    public void storageDenied(String type) {
        if (TextUtils.equals("2", type)) IntentUtils.openAppSettings(this);
    }

    @RxSubscribe(code = 43, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission(String type) {
        if ("1".equals(type)) {
            imageUrls = Arrays.asList(selectedTrend.getDynamic_img().split("\\|"));
            downloadImages(0, selectedTrend.getDynamic_title());
        } else {
            showConfirmDialog(42, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true, View.GONE);
        }
    }

    @RxSubscribe(code = 50, observeOnThread = EventThread.MAIN)
    public void refreshRemark(String name) {
        nameTv.setText(name);
    }



    /**
     * Downloads imageUrls one at a time. Each call fetches index on the io thread, and its result
     * or error consumer starts index + 1 on the main thread, so files are saved in order. For
     * three URLs the calls run for 0, 1 and 2, and only index 2 closes the loading dialog and
     * copies text to the clipboard.
     */
    private void downloadImages(int index, String text) {
        showLoadingDialog(R.string.loading_hint, false);
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(final ObservableEmitter<File> emitter) {
                try {
                    // Glide's downloadOnly(...).get() blocks until the original-size file is in
                    // its cache, which is why this runs on the io scheduler.
                    File file = Glide.with(UserDetailActivity.this)
                            .load(imageUrls.get(index))
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    emitter.onNext(file);
                } catch (Exception e) {
                    // This runs on the io thread. The error goes to the error consumer, on the
                    // main thread, which shows the toast and moves on to the next index.
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        // Each copy goes into a "dbshy" folder under the external storage root and
                        // is named by the current millisecond time. The media scanner broadcast
                        // makes the new file visible to gallery apps.
                        File storageDir = Environment.getExternalStorageDirectory();
                        File destDir = new File(storageDir, "dbshy");
                        if (!destDir.exists()) {
                            destDir.mkdirs();
                        }
                        String fileName = System.currentTimeMillis() + ".png";
                        File newFile = new File(destDir, fileName);
                        copyFile(file, newFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                        // Only the last index finishes the chain. Every other index starts the
                        // next download, which shows the loading dialog again.
                        if (index == imageUrls.size() - 1) {
                            dismissLoadingDialog();
                            ToastUtils.show("下载成功并复制文字到剪贴板");
                            ClipboardDialog clipboardDialog = new ClipboardDialog(UserDetailActivity.this);
                            clipboardDialog.show();
                            ClipboardUtils.copy(UserDetailActivity.this, text);
                        } else {
                            downloadImages(index + 1, text);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed image is skipped with a toast. The chain still goes on, and the
                        // dialog closes only at the last index.
                        ToastUtils.show("下载失败,请稍后再试");
                        if (index == imageUrls.size() - 1) {
                            dismissLoadingDialog();
                        } else {
                            downloadImages(index + 1, text);
                        }
                    }
                });
    }

    /**
     * Set by write_neicun_permission just before downloadImages starts. It holds every image URL
     * of the selected trend.
     */
    List<String> imageUrls;

    @Override
    public void onError(String tag, String code, String msg) {
        if (!isFinishing()) {
            if (TextUtils.equals(tag, userTrendTag)) {
                if (!isLoadingTrends) {
                    showEmptyView(tag);
                } else {
                    loadMoreListener.setLoadMoreEnabled(false);
                    showToast(msg);
                }
            } else if (TextUtils.equals(tag, fenLeiTrendTag)) {
                if (!isLoadingFenLei) {
                    showEmptyView(tag);
                } else {
                    loadMoreListener.setLoadMoreEnabled(false);
                    showToast(msg);
                }
            } else if (TextUtils.equals(tag, userHeadTag)) {
                // A failed header load always shows the same fixed toast, whatever code and
                // message came back, and then leaves the page the same way the back key does.
                ToastUtils.show("该商家不是VIP会员,无法查看TA的主页");
                if (fromSplash) {
                    checkLoginState();
                } else {
                    this.finish();
                }
            } else {
                showToast(msg);
            }
        }
    }

    @Override
    public void onRefresh() {
        imageContent = null;
        if (TextUtils.isEmpty(classLabelId)) {
            loadUserTrends(false, false);
        } else {
            loadFenLeiTrends(false, false);
        }
    }

    @Override
    public void hideLoading(String tag) {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onSuccess(String tag, Object object) {
        if (!isFinishing()) {
            if (TextUtils.equals(tag, userTrendTag)) {
                List<Trend> list = (List) object;
                // An empty page 1 shows the empty view and stops here. An empty load-more page
                // only undoes the page increment, so the next load-more asks for the same page
                // again.
                if (null == list || list.isEmpty()) {
                    if (!isLoadingTrends) {
                        showEmptyView(tag);
                        return;
                    } else {
                        page--;
                    }
                }
                // hasNoMore is only set by a short load-more page. For example, a load-more page
                // of 4 items gives true, so the footer is hidden. A short first page leaves
                // hasNoMore false.
                hasNoMore = null != list && list.size() < 10 && isLoadingTrends;
                // Load-more appends to the shown list. Otherwise the presenter's list replaces it,
                // which also drops any rows from an earlier source.
                if (isLoadingTrends && !isRefresh) {
                    trends.addAll(list);
                } else {
                    trends = list;
                }
                // The exit callback is registered again after each result so that it reads the
                // current trends. When the image viewer returns, the "index" it reports picks the
                // URL key of the clicked trend. For example, index 2 maps the third image URL onto
                // clickedView. This happens only while the thumbnail is still attached to its
                // parent and grandparent, and reenterBundle is then cleared.
                ActivityCompat.setExitSharedElementCallback(this, new SharedElementCallback() {
                    @Override
                    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                        if (reenterBundle != null && clickedView != null) {
                            int index = reenterBundle.getInt("index", 0);
                            sharedElements.clear();
                            names.clear();
                            if (clickedView.getParent() != null && clickedView.getParent().getParent() != null) {
                                sharedElements.put(trends.get(clickedTrendIndex).getDynamic_img().split("\\|")[index], clickedView);
                                reenterBundle = null;
                            }
                        }
                    }
                });
                // The footer applies once past page 1, or when page 1 came back full. Page 1 with
                // 10 items gives true, and page 1 with 7 items gives false.
                boolean showLoadMore = page != 1 || list.size() >= 10;
                showTrendList(trends, isLoadingTrends, false, showLoadMore, !hasNoMore);
            } else if (TextUtils.equals(tag, fenLeiTrendTag)) {
                List<Trend> list = (List) object;
                if (null == list || list.isEmpty()) {
                    if (!isLoadingFenLei) {
                        showEmptyView(tag);
                        return;
                    } else {
                        fenLeiPage--;
                    }
                }
                // The same rules as the user-trend branch, applied to the category list and
                // fenLeiPage.
                hasNoMore = null != list && list.size() < 10 && isLoadingFenLei;
                // Category branch: see the existing comment above for how it mirrors the
                // user-trend branch.
                if (isLoadingFenLei && !isRefreshFenLei) {
                    trends.addAll(list);
                } else {
                    trends = list;
                }
                ActivityCompat.setExitSharedElementCallback(this, new SharedElementCallback() {
                    @Override
                    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                        if (reenterBundle != null && clickedView != null) {
                            int index = reenterBundle.getInt("index", 0);
                            sharedElements.clear();
                            names.clear();
                            if (clickedView.getParent() != null && clickedView.getParent().getParent() != null) {
                                sharedElements.put(trends.get(clickedTrendIndex).getDynamic_img().split("\\|")[index], clickedView);
                                reenterBundle = null;
                            }
                        }
                    }
                });
                // Same footer rule as the user-trend branch, tested against fenLeiPage.
                boolean showLoadMore = fenLeiPage != 1 || list.size() >= 10;
                showTrendList(trends, isLoadingFenLei, false, showLoadMore, !hasNoMore);
            } else if (TextUtils.equals(tag, userHeadTag)) {
                userHead = (UserHead) object;
                // Tenure shown is the whole months since start_time, computed by monthsSince, plus
                // the header's initial_month offset.
                timeTv.setText("已入驻" + (monthsSince(userHead.getStart_time())+userHead.getInitial_month()) + "个月");
                // The expiry dialog needs three things: days left at or below KEY_SHOP_DIALOG_DAY
                // (default 7), the KEY_SHOP_DIALOG_OPEN switch equal to 1, and guarantee_status
                // "0". A past end date gives zero or negative days, which also passes. The dialog
                // shows the days cast to int.
                double days = daysUntilEnd(userHead.getEnd_time());
                if (days <= (int) SpUtils.get("KEY_SHOP_DIALOG_DAY", 7) && (int) SpUtils.get(
                        "KEY_SHOP_DIALOG_OPEN", 0) == 1
                        && TextUtils.equals(userHead.getGuarantee_status(), "0")) {
                    ShopExpireDialog shopExpireDialog = new ShopExpireDialog(this, (int) days + "");
                    shopExpireDialog.show();
                }
                // The rights row shows when there is rights content, or when guarantee_status is
                // neither empty nor "0". For example, empty content with status "2" shows the row
                // with rightsIcon hidden, supportIcon hidden and the hint text visible.
                if (!TextUtils.isEmpty(userHead.getContent()) || (!TextUtils.equals(userHead.getGuarantee_status(), "0")
                        && !TextUtils.isEmpty(userHead.getGuarantee_status()))) {
                    rightsLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(userHead.getContent())) {//没有特殊权益
                        rightsIcon.setVisibility(View.GONE);
                    } else {//有特殊权益
                        rightsIcon.setVisibility(View.VISIBLE);
                        if (TextUtils.equals("7天无理由退换", userHead.getContent())) {
                            rightsIcon.setImageResource(R.mipmap.tian);
                        } else if (TextUtils.equals("支持换码", userHead.getContent())) {
                            rightsIcon.setImageResource(R.mipmap.huanma);
                        } else if (TextUtils.equals("支持换款", userHead.getContent())) {
                            rightsIcon.setImageResource(R.mipmap.huankuan);
                        }
                    }

                    // Only status "1" gets the support icon. Every other status in this row shows
                    // the text hint instead.
                    if (TextUtils.equals(userHead.getGuarantee_status(), "1")) {
                        supportIcon.setVisibility(View.VISIBLE);
                        guaranteeHint.setVisibility(View.GONE);
                    } else {
                        supportIcon.setVisibility(View.GONE);
                        guaranteeHint.setVisibility(View.VISIBLE);
                    }
                } else {
                    rightsLayout.setVisibility(View.GONE);
                }
                // Any non-zero is_attention counts as followed.
                if (userHead.getIs_attention() == 0) {
                    isAttention = false;
                } else {
                    isAttention = true;
                }
                // The follow button is hidden on the viewer's own page. This needs
                // AMTApplication.getUserInfo() to be set.
                if (TextUtils.equals(AMTApplication.getUserInfo().getUserId(), userId)) {
                    attentionRl.setVisibility(View.GONE);
                } else {
                    attentionRl.setVisibility(View.VISIBLE);

                    if (isAttention) {
                        attentionTv.setTextColor(getResources().getColor(R.color.color_ffffff));
                        attentionTv.setText("已关注");
                        attentionIv.setVisibility(View.GONE);
                        ShapeUtils.setRoundBackground(attentionRl, 0.0F, 0,
                                4, R.color.color_cccccc);
                    } else {
                        ShapeUtils.setRoundBackground(attentionRl, 0.0F, 0,
                                4, R.color.color_f94c4c);
                        attentionTv.setTextColor(getResources().getColor(R.color.color_ffffff));
                        attentionTv.setText("关注");
                        attentionIv.setVisibility(View.VISIBLE);
                    }
                }

                ImageLoader2.getInstance().loadHead(headIv, userHead.getHead_img(), 0);
                ImageLoader2.getInstance().loadImage(vipIcon, userHead.getImg_url(), 0);
                // Same remark-over-nickname rule as the name long press. The collapsed title
                // always uses the nickname.
                if (TextUtils.isEmpty(userHead.getRemark_name())) {
                    nameTv.setText(userHead.getNickname());
                } else {
                    nameTv.setText(userHead.getRemark_name());
                }
                title.setText(userHead.getNickname());
                idTv.setText("ID：" + userHead.getUser_id());

                // The oppo channel hides the signature. Elsewhere it is trimmed, which requires
                // getSign() to be non-null.
                if (TextUtils.equals(ChannelUtils.getChannel(), "oppo")) {
                    signTv.setVisibility(View.GONE);
                } else {
                    signTv.setVisibility(View.VISIBLE);
                    signTv.setContent(userHead.getSign().trim(),true);
                }

                // Counts of 1000 or more are shown as whole thousands with integer division: 999
                // stays "999", and 1999 becomes "1K".
                if (userHead.getStart_new_dynamic_num() < 1000) {
                    startNewDynamicTv.setText("" + userHead.getStart_new_dynamic_num());
                } else {
                    startNewDynamicTv.setText((userHead.getStart_new_dynamic_num() / 1000) + "K");
                }
                if (userHead.getStart_browse_num() < 1000) {
                    browseTv.setText("" + userHead.getStart_browse_num());
                } else {
                    browseTv.setText((userHead.getStart_browse_num() / 1000) + "K");
                }
                if (userHead.getStart_total_attention_num() < 1000) {
                    attentionCountTv.setText("" + userHead.getStart_total_attention_num());
                } else {
                    attentionCountTv.setText((userHead.getStart_total_attention_num() / 1000) + "K");
                }

            } else if (TextUtils.equals(tag, attentionTag)) {
                // isAttention still holds the state from before the request, so true means an
                // unfollow just succeeded. The flag is flipped only after the button is redrawn.
                // Code 15 is then posted.
                if (isAttention) {
                    ToastUtils.show("关注已取消");
                    attentionTv.setTextColor(getResources().getColor(R.color.color_ffffff));
                    attentionTv.setText("关注");
                    ShapeUtils.setRoundBackground(attentionRl, 0.0F, 0,
                            4, R.color.color_f94c4c);
                    attentionIv.setVisibility(View.VISIBLE);
                } else {
                    ShapeUtils.setRoundBackground(attentionRl, 0.0F, 0,
                            4, R.color.color_cccccc);
                    ToastUtils.show("关注成功");
                    attentionTv.setTextColor(getResources().getColor(R.color.color_ffffff));
                    attentionTv.setText("已关注");
                    attentionIv.setVisibility(View.GONE);
                }
                isAttention = !isAttention;
                RxBus.getDefault().post(15, "");
            } else if (TextUtils.equals(favoritesTag, tag)) {
                ToastUtils.show("取消收藏成功");
                RxBus.getDefault().post(30, "");
            } else if (TextUtils.equals(loginTag, tag)) {
                // Stores the new token and user, then sets the push alias only when no alias is
                // stored yet. It marks the session logged in, posts code 14, binds the push
                // registration and opens MainActivity.
                UserInfo userInfo = (UserInfo) object;
                SpUtils.put("KEY_TOKEN", userInfo.getToken());
                AMTApplication.setUserInfo(userInfo);
                UserManager.getInstance().save(userInfo);
                if (TextUtils.isEmpty((String) SpUtils.get("KEY_ALIAS", ""))) {
                    SpUtils.put("KEY_ALIAS", userInfo.getUserId());
                    //极光推送设置别名
                    JPushInterface.setAlias(this, 1, userInfo.getUserId());
                }
                SpUtils.put("KEY_IS_VIP", userInfo.getIs_vip());
                SpUtils.put("KEY_IS_LOGIN", true);
                SpUtils.put("KEY_LOGIN_USERID", userInfo.getUserId());
                RxBus.getDefault().post(14, "");

                jpushPresenter = new BindJpushPresenter(bindJpushTag, this);
                jpushPresenter.bindJpush();

                IntentUtils.startActivity(this, MainActivity.class, true);
                ToastUtils.showWithIcon("登录成功",
                        R.mipmap.login_success_icon, 34);
            }
        }
    }

    @RxSubscribe(code = 158, observeOnThread = EventThread.MAIN)
    public void refreshSelectList(FenLei fenLei) {
        trends = new ArrayList<>();
        classLabelId = fenLei.getId();
        className = fenLei.getClass_name();
        fenLeiLayout.setVisibility(View.VISIBLE);
        fenLeiNameTv.setText(className);
        loadFenLeiTrends(false, false);
    }

    /**
     * 存储权限申请结果
     */
    @RxSubscribe(code = 80, observeOnThread = EventThread.MAIN)
    public void ime_permission(String type) {
        if ("1".equals(type)) {
            PermissionUtils.request(this, 83, Manifest.permission.CAMERA);
        } else {
            showConfirmDialog(81, "读写手机内部存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true, View.GONE);
        }
    }

    @RxSubscribe(code = 81, observeOnThread = EventThread.MAIN)
    public void writeFaile(String type) {
        if (TextUtils.equals("2", type)) IntentUtils.openAppSettings(this);
    }

    /**
     * Once set, it stays true for the life of the activity, so later image-search taps open the
     * picker without asking again.
     */
    private boolean cameraGranted = false;

    @RxSubscribe(code = 82, observeOnThread = EventThread.MAIN)
    public void cameraFaile(String type) {
        if (TextUtils.equals("2", type)) IntentUtils.openAppSettings(this);
    }


    @RxSubscribe(code = 83, observeOnThread = EventThread.MAIN)
    public void camera_permission(String type) {
        if ("1".equals(type)) {
            cameraGranted = true;
            Intent intent = new Intent(this, PhotoActivity.class);
            intent.putExtra("num", 1);
            intent.putExtra("isSearch", true);
            intent.putExtra("rxBusCode", 79);
            this.startActivity(intent);
        } else {
            showConfirmDialog(82, "相机权限被拒绝,是否去设置", getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true, View.GONE);
        }
    }

    @RxSubscribe(code = 30, observeOnThread = EventThread.MAIN)
    public void refreshList(String type) {
        onRefresh();
    }

    @RxSubscribe(code = 79, observeOnThread = EventThread.MAIN)
    public void photoSelect(ArrayList<Image> selectedImages) {
        showLoadingDialog(R.string.search_img_loading_hint, false);
        ArrayList<TImage> images = TUtils.getTImagesWithImages(selectedImages, TImage.FromType.OTHER);
        int w = DensityUtils.getScreenWidth();
        int h = DensityUtils.getScreenHeight();
        //设置压缩参数
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(200 * 1024)
                .setMaxPixel(w >= h ? w : h)
                .enableReserveRaw(true)
                .create();

        //进行压缩
        CompressImageImpl.of(this, config, images,
                new CompressImage.CompressListener() {
                    @Override
                    public void onCompressSuccess(ArrayList<TImage> compressedImages) {
                        // Uses the first image only: the compressed path when compression produced
                        // one, otherwise the original path. The shop's list then shows the trends
                        // found by it, until a refresh.
                        if (TextUtils.isEmpty(images.get(0).getCompressPath())) {
                            imageContent = IntentUtils.encodeImage(images.get(0).getOriginalPath());
                        } else {
                            imageContent = IntentUtils.encodeImage(images.get(0).getCompressPath());
                        }
                        fenLeiLayout.setVisibility(View.GONE);
                        classLabelId = "";
                        loadUserTrends(false, false);
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onCompressFailed(ArrayList<TImage> compressedImages, String msg) {
                        // On failure no search is made: imageContent and the list are left as they
                        // were.
                        dismissLoadingDialog();
                        ToastUtils.show("图片有误，请重新选择");
                    }
                }).compress();
    }

    @RxSubscribe(code = 159, observeOnThread = EventThread.MAIN)
    public void complain(int flag) {
        Intent intent = new Intent(this, UserReportActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("head", userHead.getHead_img());
        intent.putExtra("name", TextUtils.isEmpty(userHead.getRemark_name())
                ? userHead.getNickname() : userHead.getRemark_name());
        this.startActivity(intent);
    }

    /**
     * Base64-style payload from IntentUtils.encodeImage. Set in photoSelect, sent as content by
     * loadUserTrends, and cleared by onRefresh.
     */
    private String imageContent;


    /**
     * 弹出举报选项
     */
    private void showComplainDialog() {
        // Report choices come from the complain string array. The dialog gets code 159, which
        // complain subscribes to.
        String[] items = getResources().getStringArray(R.array.complain);
        CollectMoreDialog collectMoreDialog = new CollectMoreDialog(this, items, 4, 159);
        collectMoreDialog.show();
    }


    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        reenterBundle = new Bundle(data.getExtras());
    }

    /**
     * Parses the end date as midnight, local time, and returns the days from now to it, rounded
     * up. An end of tomorrow at 18:00 today gives 0.25, so 1. An end of today at 18:00 gives
     * -0.75, which ceil turns to -0.0, cast to 0 by the caller. A date that fails to parse also
     * returns 0.
     */
    public double daysUntilEnd(String targetDateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // 将目标日期字符串转换为Date对象
            Date endDate = sdf.parse(targetDateStr);
            // 获取当前时间
            long currentTime = System.currentTimeMillis();
            // 获取目标日期的时间戳
            long endTime = endDate.getTime();
            // 计算时间差（毫秒）
            long timeDiff = endTime - currentTime;
            // 将时间差转换为天数
            double daysDiff = (double) timeDiff / (1000 * 60 * 60 * 24);
            return Math.ceil(daysDiff);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0; // 如果日期格式不正确，返回0
        }
    }


    /**
     * Counts whole months from the start date to today. For example, a start on day 15 of month
     * index 2, with today day 10 of month index 0 three calendar years later: yearDiff drops to 2,
     * monthDiff is 0 + 12 - 2 = 10, the earlier day makes it 9, and the total is 24 + 9 = 33. A
     * start of today gives 12 % 12 = 0. A parse failure returns 0.
     */
    public int monthsSince(String startTimeStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        int totalMonths = 0;

        try {
            // 将开始时间字符串转换为Date对象
            Date startDate = sdf.parse(startTimeStr);

            // 获取当前日期
            Calendar currentCal = Calendar.getInstance();

            // 获取开始日期
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(startDate);

            // 计算年份和月份之差
            int startYear = startCal.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based. Only differences between months are used, so the offset
            // cancels out.
            int currentYear = currentCal.get(Calendar.YEAR);
            int startMonth = startCal.get(Calendar.MONTH);
            int currentMonth = currentCal.get(Calendar.MONTH);
            int startDay = startCal.get(Calendar.DAY_OF_MONTH);
            int currentDay = currentCal.get(Calendar.DAY_OF_MONTH);

            // 计算年份之差
            int yearDiff = currentYear - startYear;
            // 开始月份晚于当前月份，或同月但日期更晚时，未满一年，减 1
            if (startMonth > currentMonth || (startMonth == currentMonth && startDay > currentDay)) {
                yearDiff--;
            }

            // 计算总月份之差
            int monthDiff = currentMonth + 12 - startMonth;

            // monthDiff always has 12 added, so the % 12 keeps only the months inside the current
            // partial year. The day test removes a month that is not yet complete.
            totalMonths = yearDiff * 12 + (currentDay < startDay ? monthDiff - 1 : monthDiff) % 12;
            // Only a start date in the future gives a negative sum; abs keeps the count
            // non-negative.
            totalMonths = Math.abs(totalMonths);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return totalMonths;
    }


    /**
     * Copies source to dest 1 KB at a time. Errors are only printed. A stream that failed to open
     * stays null and is not closed.
     */
    public void copyFile(File source, File dest) {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop. Each pass writes only the
            // bytes just read.
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }


    @Override
    public void onBackPressed() {
        if (fromSplash) {
            checkLoginState();
        } else {
            this.finish();
        }
    }

}

/*
 * Runs a search screen over trends. A query typed in the box, picked from stored history, or taken
 * from a photo goes through one of two presenters, and the results show in a paged list with
 * pull-to-refresh and load-more. Text and image searches share the page counter, the loadingMore
 * flag and the result list, and the fromImage flag picks the request path, the loading indicator
 * and the reload path. Photo picking, storage and camera permissions and image saving are chained
 * through RxBus event codes handled by the @RxSubscribe methods here, which receive events only
 * between the register in initView and the unregister in onDestroy.
 */
package com.brarolia.wshypf.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.darsh.multipleimageselect.models.Image;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.SearchBean;
import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.db.manager.SearchHistoryManager;
import com.brarolia.wshypf.presenter.ShopTrendPresenter;
import com.brarolia.wshypf.presenter.UserTrendPresenter;
import com.brarolia.wshypf.presenter.BasePresenter;
import com.brarolia.wshypf.common.adapter.TrendAdapter;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.ContactDialog;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.common.dialog.ClipboardDialog;
import com.brarolia.wshypf.common.dialog.LoadingDialog;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.DensityUtils;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.AppUtils;
import com.brarolia.wshypf.utils.KeyboardUtils;
import com.brarolia.wshypf.utils.ChannelUtils;
import com.brarolia.wshypf.utils.PermissionUtils;
import com.brarolia.wshypf.utils.ClipboardUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.widget.PublicSwipeRecyclerView;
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

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.compress.CompressImage;
import org.devio.takephoto.compress.CompressImageImpl;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.uitl.TUtils;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    BasePresenter basePresenter;
    LinearLayout searchLayout;
    LinearLayout backLayout;
    private ImageView clearIcon;
    private EditText searchEdit;
    private ImageView picIcon;
    private LinearLayout historyLayout;
    TagContainerLayout historyTags;
    TextView trashView;
    PublicSwipeRecyclerView recyclerView;
    TrendAdapter trendAdapter;
    List<Trend> trends;
    boolean isLastPage;
    LoadMoreListener loadMoreListener;
    ShopTrendPresenter shopPresenter;
    UserTrendPresenter userPresenter;
    /**
     * One-based page sent as "page" with a limit of 10. A fresh load resets it to 1, and a
     * load-more raises it before the request. A failed or empty load-more lowers it again, so
     * after pages 1 to 3 a failing fourth request leaves it at 3.
     */
    int page = 1;
    /**
     * Whether the request now in flight is a load-more. onSuccess reads it to append instead of
     * replace, and onError reads it to undo the page step instead of showing the empty view.
     */
    boolean loadingMore = false;
    String shopPresenterTag = "ShopTrendListPresenter";
    String userPresenterTag = "UserTrendListPresenter";
    /**
     * Mirrors the search box text through the TextWatcher and is set directly from tapped history
     * tags. searchKeyword stores it as a history entry, while the request itself reads the box
     * text again, trimmed.
     */
    private String keyword;
    private Dialog loadingDialog;
    /**
     * Chooses between image and text search for load-more, refreshTrend and the loading indicator.
     * photoSelect sets it after compression succeeds; searchKeyword and onRefresh clear it.
     */
    boolean fromImage = false;
    /**
     * Encoded form of the last picked photo, sent as "content" in every image search request,
     * including load-more pages.
     */
    private String imageContent;
    List<String> imageUrls;
    /**
     * When false, text requests carry no "content" key, so the list loads without a filter.
     * Submitting a search or tapping a tag sets it, and the clear icon clears it.
     */
    boolean searchMode = false;
    /**
     * Becomes true only when the camera permission result arrives as "1". From then on the picture
     * icon opens the picker without asking for permissions again.
     */
    boolean cameraPermitted = false;
    String favoritesPresenterTag = "DynamicFavoritesPresenter";
    /**
     * Trend of the last item clicked through the adapter. The WX mini program launch and the image
     * save read it later, so they act on whatever was tapped most recently.
     */
    private Trend currentTrend;
    private ConfirmDialog permissionDialog;
    /**
     * Adapter position of the tapped image, kept with trendView so the shared-element callback can
     * map the return transition to the same trend.
     */
    private int trendPosition;
    private String userId;
    /**
     * Read from the launching intent. When true, requests go to userPresenter with "user_id"
     * added; otherwise they go to shopPresenter without it.
     */
    boolean isShop = false;

    @Override
    public void initData() {
        // Uses views bound in initView, so historyLayout and historyTags must already be set here.
        // userId only reaches a request when isShop is true.
        isShop = getIntent().getBooleanExtra("isShop", false);
        userId = getIntent().getStringExtra("userId");
        // Each stored SearchBean becomes one tag, in the order queryAll returns them. With no
        // entries the history block is hidden instead.
        List<SearchBean> list = SearchHistoryManager.getInstance().queryAll();
        if (list.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            List<String> strs = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                strs.add(list.get(i).getKeywords());
            }
            historyTags.setTags(strs);
            // Tapping a tag runs the same search as submitting the box: it hides the keyboard,
            // fills the box, puts the cursor at the end and turns searchMode on so the request
            // carries the text as content.
            historyTags.setOnTagClickListener(new co.lujun.androidtagview.TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    KeyboardUtils.hideKeyboard(searchEdit);
                    keyword = text;
                    searchEdit.setText(keyword);
                    searchEdit.setSelection(keyword.length());
                    searchMode = true;
                    searchKeyword();
                }

                @Override
                public void onTagCrossClick(int position) {

                }

                @Override
                public void onTagLongClick(int position, String text) {

                }
            });
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        // Back, picture, clear and trash taps are routed to onClick with this activity as the
        // listener.
        ViewClickUtils.setOnClick(backLayout, this);
        ViewClickUtils.setOnClick(picIcon, this);
        ViewClickUtils.setOnClick(clearIcon, this);
        ViewClickUtils.setOnClick(trashView, this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A send, unspecified or search action, or a hardware Enter key, counts as a
                // submit. The event is consumed either way, so an empty box only shows a hint
                // toast and sends nothing.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null &&
                                KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                    if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                        ToastUtils.show(getResources().getString(R.string.input_keywords));
                    } else {
                        KeyboardUtils.hideKeyboard(searchEdit);
                        searchMode = true;
                        searchKeyword();
                    }
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // keyword follows every edit, so it is empty right after the clear icon empties
                // the box. The picture icon shows only for an empty box and the clear icon only
                // for a non-empty one; INVISIBLE keeps the clear icon's space in the layout.
                keyword = s.toString();
                if (TextUtils.isEmpty(keyword)) {
                    picIcon.setVisibility(View.VISIBLE);
                    clearIcon.setVisibility(View.INVISIBLE);
                } else {
                    picIcon.setVisibility(View.GONE);
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        // After a 200 ms delay the box is made focusable and focused and the soft keyboard is
        // toggled, so the screen opens ready for typing.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registering here lets the @RxSubscribe handlers below receive bus events for the life of
        // the screen; onDestroy undoes it.
        RxBus.getDefault().register(this);
        searchLayout = findViewById(R.id.ll_search);
        backLayout = findViewById(R.id.ll_back);
        clearIcon = findViewById(R.id.iv_search_clear);
        searchEdit = findViewById(R.id.tv_shop__search);
        picIcon = findViewById(R.id.iv_search_pic);
        historyLayout = findViewById(R.id.ll_search_history);
        historyTags = findViewById(R.id.activity_mylabel_tag);
        trashView = findViewById(R.id.iv_search_trash);
        ShapeUtils.setRoundBackground(searchLayout, 0, 0, 4, R.color.color_f5f5f5);

        recyclerView = findViewById(R.id.public_swipe_recyclerview);
        trendAdapter = new TrendAdapter(this, SearchActivity.this);
        recyclerView.setupLinearLayout(SearchActivity.this);
        recyclerView.setRecyclerViewAdapter(trendAdapter);
        // Load-more is skipped while the list shows its refresh indicator. Otherwise it continues
        // whichever search mode produced the current list.
        loadMoreListener = new LoadMoreListener(true) {
            @Override
            public void onLoadMore() {
                if (!recyclerView.isRefreshing()) {
                    if (fromImage) {
                        loadImageTrends(true, false);
                    } else {
                        loadTrends(true, false);
                    }
                }
            }
        };
        recyclerView.addScrollListener(loadMoreListener);
    }

    @Override
    public void onClick(View view, Object obj) {
        // The adapter passes the tapped Trend as obj for avatar, name, item, text, contact and
        // share taps, and the Integer position for image taps, so each branch casts to match.
        int id = view.getId();
        if (id == R.id.ll_back) {
            finish();
        } else if (id == R.id.head_iv || id == R.id.name_tv) {
            currentTrend = (Trend) obj;
            Intent intent = new Intent(SearchActivity.this, UserDetailActivity.class);
            intent.putExtra("userId", currentTrend.getUser_id());
            startActivity(intent);
        } else if (id == R.id.iv_search_clear) {
            // Emptying the box also fires the TextWatcher, which clears keyword and swaps the
            // icons back. The list is then hidden and the history tags are rebuilt from storage.
            searchEdit.setText("");
            searchMode = false;
            recyclerView.setVisibility(View.GONE);
            //加载搜索历史
            List<SearchBean> list = SearchHistoryManager.getInstance().queryAll();
            if (list.size() > 0) {
                historyLayout.setVisibility(View.VISIBLE);
                List<String> strs = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    strs.add(list.get(i).getKeywords());
                }
                historyTags.setTags(strs);
                historyTags.setOnTagClickListener(new co.lujun.androidtagview.TagView.OnTagClickListener() {
                    @Override
                    public void onTagClick(int position, String text) {
                        keyword = text;
                        searchEdit.setText(keyword);
                        searchEdit.setSelection(keyword.length());
                        searchMode = true;
                        searchKeyword();
                    }

                    @Override
                    public void onTagCrossClick(int position) {

                    }

                    @Override
                    public void onTagLongClick(int position, String text) {

                    }
                });
            } else {
                historyLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.iv_search_pic) {
            // Image mode is set only once a photo is picked (photoSelect), so a picker that is
            // given up leaves paging on the text results.
            if (cameraPermitted) {
                //拍照
                Intent intent = new Intent(SearchActivity.this, PhotoActivity.class);
                // rxBusCode 17 is the code photoSelect subscribes to, and photoSelect reads only
                // the first picked image, matching num 1.
                intent.putExtra("num", 1);
                intent.putExtra("rxBusCode", 17);
                startActivity(intent);
            } else {
                // Without camera permission yet, the chain starts with storage. Request code 21
                // matches ime_permission, which asks for the camera next under code 20, handled by
                // camera_permission.
                PermissionUtils.request(this, 21, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (id == R.id.iv_search_trash) {
            // Deletes every stored entry, then hides the block; the tags are rebuilt the next time
            // history is shown.
            SearchHistoryManager.getInstance().deleteAll();
            historyLayout.setVisibility(View.GONE);
        } else if (id == R.id.trend_rl || id == R.id.content_tv) {
            currentTrend = (Trend) obj;
            Intent intent = new Intent(SearchActivity.this, TrendDetailActivity.class);
            intent.putExtra("trendId", currentTrend.getId());
            startActivity(intent);
        } else if (id == R.id.public_empty_view) {
            // A tap on the empty view retries as a text reload from page 1, leaving image mode if
            // it was on.
            onRefresh();
        } else if (id == R.id.contact_tv) {
            currentTrend = (Trend) obj;
            // One distribution channel, matched by name, shows the contact dialog only to members
            // (getIs_member() == 1) and opens the VIP center for everyone else. Every other
            // channel shows the dialog directly.
            if (TextUtils.equals(ChannelUtils.getChannel(), "oppo")) {
                //oppo渠道需要开通vip才能查看联系方式
                if (AMTApplication.getUserInfo().getIs_member() == 1) {
                    new ContactDialog(SearchActivity.this, currentTrend.getUser_id(), currentTrend.getHead_img(), currentTrend.getNickname(),
                            currentTrend.getWx(), currentTrend.getTel(), currentTrend.getQq()).show();
                } else {
                    IntentUtils.startActivity(SearchActivity.this, VipCenterActivity.class, false);
                }
            } else {
                new ContactDialog(SearchActivity.this, currentTrend.getUser_id(), currentTrend.getHead_img(), currentTrend.getNickname(),
                        currentTrend.getWx(), currentTrend.getTel(), currentTrend.getQq()).show();
            }
        } else if (id == R.id.share_tv) {
            currentTrend = (Trend) obj;
            if (currentTrend == null) {
                return;
            }
            Intent intent = new Intent(SearchActivity.this, OneKeyShareActivity.class);
            intent.putExtra("trend", currentTrend);
            startActivity(intent);
        } else if (id == R.id.trend_iv) {
            // Here obj is the position. The images string holds URLs joined by "|", and its first
            // URL serves as the transition name, so the viewer opens at index 0 on that image.
            // trendView and trendPosition are kept to map the return transition.
            trendPosition = (int) obj;
            trendView = view;
            Intent intent = new Intent(SearchActivity.this, TouchImageViewActivity.class);
            intent.putExtra("images", trends.get(trendPosition).getDynamic_img());
            intent.putExtra("position", 0);
            intent.putExtra("isUserTrend", false);
            intent.putExtra("trend", trends.get(trendPosition));
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(SearchActivity.this, view, trends.get(trendPosition).getDynamic_img().split("\\|")[0]);
            ContextCompat.startActivity(this, intent, options.toBundle());
        }
    }

    /**
     * Builds and sends a text search request. With loadingMore the page steps up by one; a plain
     * reload (both flags false) resets to page 1 and re-enables load-more; loadingMore false with
     * needNotifyData true keeps the current page and fetches it again. Both presenters are created
     * lazily on first use and then reused. The trimmed box text is added as "content" only in
     * searchMode.
     */
    private void loadTrends(boolean loadingMore, boolean needNotifyData) {
        this.loadingMore = loadingMore;
        if (loadingMore) {
            page++;
        } else {
            if (!needNotifyData) {
                page = 1;
                loadMoreListener.setLoadMoreEnabled(true);
            }
        }
        if (userPresenter == null) {
            userPresenter = new UserTrendPresenter(userPresenterTag, this);
        }
        if (shopPresenter == null) {
            shopPresenter = new ShopTrendPresenter(shopPresenterTag, this);
        }
        if (isShop) {
            Map<String, String> map = new HashMap<>();
            map.put("page", page + "");
            map.put("limit", "10");
            map.put("user_id", userId);
            if (searchMode) {
                map.put("content", searchEdit.getText().toString().trim());
            }
            userPresenter.getTrends(map);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("page", page + "");
            map.put("limit", "10");
            if (searchMode) {
                map.put("content", searchEdit.getText().toString().trim());
            }
            shopPresenter.getTrends(map);
        }
    }

    /**
     * Same paging and presenter choice as loadTrends, but it always sends imageContent as
     * "content". It first swaps history for the result list, since an image search can start
     * without any text search before it.
     */
    private void loadImageTrends(boolean loadingMore, boolean needNotifyData) {
        historyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        this.loadingMore = loadingMore;
        if (loadingMore) {
            page++;
        } else {
            if (!needNotifyData) {
                page = 1;
                loadMoreListener.setLoadMoreEnabled(true);
            }
        }
        if (userPresenter == null) {
            userPresenter = new UserTrendPresenter(userPresenterTag, this);
        }
        if (shopPresenter == null) {
            shopPresenter = new ShopTrendPresenter(shopPresenterTag, this);
        }
        if (isShop) {
            Map<String, String> map = new HashMap<>();
            map.put("page", page + "");
            map.put("limit", "10");
            map.put("user_id", userId);
            map.put("content", imageContent);
            userPresenter.getTrends(map);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("page", page + "");
            map.put("limit", "10");
            map.put("content", imageContent);
            shopPresenter.getTrends(map);
        }
    }

    /**
     * Starts a new text search from keyword. It leaves image mode, shows the list instead of
     * history, stores keyword with the current time as a history entry and loads page 1.
     */
    private void searchKeyword() {
        fromImage = false;
        historyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        SearchBean bean = new SearchBean();
        bean.setKeywords(keyword);
        bean.setTime(System.currentTimeMillis());
        SearchHistoryManager.getInstance().insert(bean);
        loadTrends(false, false);
    }


    /**
     * Image searches use a blocking LoadingDialog, created on first need with the image hint text
     * and shown only if not already showing. Text searches use the list's refresh indicator.
     */
    @Override
    public void showLoading(String tag) {
        if (fromImage) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(SearchActivity.this, R.string.search_img_loading_hint, false);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            recyclerView.setRefreshing(true);
        }
    }

    /**
     * Receives code 19 from the camera-denied dialog. The value "2", the data given to that dialog
     * in camera_permission, opens this app's system settings page.
     */
    @RxSubscribe(code = 19, observeOnThread = EventThread.MAIN)
    public void cameraFaile(String code) {
        if (TextUtils.equals("2", code)) {
            //授权失败了
            IntentUtils.openAppSettings(this);
        }
    }

    private View trendView;
    private Bundle reenterBundle;

    /**
     * Result of the camera request made in ime_permission. "1" marks the camera as permitted and
     * opens the picker for one picture. Any other value shows the confirm dialog bound to code 19,
     * handled by cameraFaile.
     */
    @RxSubscribe(code = 20, observeOnThread = EventThread.MAIN)
    public void camera_permission(String code) {
        if ("1".equals(code)) {
            //拍照
            cameraPermitted = true;
            Intent intent = new Intent(SearchActivity.this, PhotoActivity.class);
            intent.putExtra("num", 1);
            intent.putExtra("rxBusCode", 17);
            startActivity(intent);
        } else {
            showPermissionDialog(19, "相机权限被拒绝,是否去设置", getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true, View.GONE);
        }
    }

    @Override
    public void onError(String tag, String errorCode, String msg) {
        // A failed load-more keeps the shown list and steps the page counter back, so the next
        // scroll asks for the same page again.
        if (loadingMore) {
            page--;
        } else {
            // A failed first page has nothing to keep, so the list is replaced by the empty view;
            // the message toast follows in both cases.
            showEmptyView();
        }
        ToastUtils.show(msg);
    }

    @Override
    public void hideLoading(String tag) {
        if (fromImage) {
            // The dialog is dismissed only while the activity is not finishing. A successful
            // dismiss also nulls the field, so the next showLoading builds a new dialog; anything
            // dismiss throws is swallowed.
            if (!isFinishing()) {
                if (loadingDialog != null) {
                    try {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    } catch (Throwable t) {
                    }
                }
            }
        } else {
            recyclerView.stopRefreshing();
        }
    }

    @Override
    public void onSuccess(String tag, Object model) {
        // Results tagged with favoritesPresenterTag only show a toast and post code 30, which
        // refreshTrend here subscribes to and answers with a reload. Every other tag is treated as
        // a list of trends.
        if (TextUtils.equals(favoritesPresenterTag, tag)) {
            ToastUtils.show("取消收藏成功");
            RxBus.getDefault().post(30, "");
        } else {
            List<Trend> list = (List<Trend>) model;
            // An empty first page shows the empty view and stops. An empty load-more page undoes
            // the page step and goes on with the current list.
            if (null == list || list.isEmpty()) {
                if (!loadingMore) {
                    showEmptyView();
                    return;
                } else {
                    page--;
                }
            }
            // isLastPage is true only for a load-more page shorter than the limit of 10, as the
            // list has then reached its end; it is passed negated to the adapter
            // below.
            isLastPage = list != null && list.size() < 10 && loadingMore;
            // A load-more appends to the current list. Anything else, or a load-more before any
            // list exists, replaces it with the received list.
            if (loadingMore && trends != null) {
                trends.addAll(list);
            } else {
                trends = list;
            }
            hideEmptyView();
            // The exit callback runs when returning from the image viewer. If onActivityReenter
            // saved extras, their "index" picks which image of the tapped trend names the shared
            // element mapped to trendView; for example, index 2 of "a|b|c" maps "c". If the view
            // has left the list, both maps stay cleared and nothing is shared. After mapping,
            // reenterBundle is dropped, so later transitions keep the default mapping.
            ActivityCompat.setExitSharedElementCallback(this, new SharedElementCallback() {
                @Override
                public void onMapSharedElements
                        (List<String> names, Map<String, View> sharedElements) {
                    if (reenterBundle != null && trendView != null) {
                        int position = reenterBundle.getInt("index", 0);
                        sharedElements.clear();
                        names.clear();

                        if (trendView.getParent() == null || trendView.getParent().getParent() == null) {
                            return;
                        }
                        sharedElements.put(trends.get(trendPosition).getDynamic_img().split("\\|")[position], trendView);
                        reenterBundle = null;
                    }
                }
            });
            // show is false only for a first page shorter than the limit. Page 1 with 7 items
            // gives false, while page 1 with 10 items or any later page gives true. It is passed
            // with !isLastPage to the adapter.
            boolean show = page != 1 || list.size() >= 10;
            trendAdapter.setData(trends, loadingMore, false, show, !isLastPage);
        }
    }

    public void hideEmptyView() {
        recyclerView.setEmptyViewVisibility(View.INVISIBLE);
        recyclerView.setRefreshLayoutVisibility(View.VISIBLE);
    }


    /**
     * Hides the list and shows the no-results image and text. Taps on the empty view go to
     * onClick, which calls onRefresh.
     */
    private void showEmptyView() {
        recyclerView.setRefreshLayoutVisibility(View.INVISIBLE);
        recyclerView.showEmptyViewNoButton(R.mipmap.no_search, getString(R.string.no_search));
        recyclerView.setEmptyViewOnClcik(SearchActivity.this);
    }

    /**
     * Keeps the returning activity's extras, including "index", for the exit callback set in
     * onSuccess, which reads them and then drops them.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        reenterBundle = new Bundle(data.getExtras());
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in initView, so the bus stops calling the handlers of this
        // screen.
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Pull-to-refresh always returns to text mode and reloads page 1. Whether content is sent
     * still follows searchMode.
     */
    @Override
    public void onRefresh() {
        fromImage = false;
        loadTrends(false, false);
    }

    /**
     * Receives the picker's selection under code 17 and compresses it before searching, with the
     * loading dialog shown meanwhile.
     */
    @RxSubscribe(code = 17, observeOnThread = EventThread.MAIN)
    public void photoSelect(final ArrayList<Image> result) {
        showLoadingDialog(R.string.loading_hint, true);
        final ArrayList<TImage> tImages = TUtils.getTImagesWithImages(result, TImage.FromType.OTHER);
        int width = DensityUtils.getScreenWidth();
        int height = DensityUtils.getScreenHeight();
        // Compression aims for at most 200 * 1024 = 204800 bytes and a longest side equal to the
        // longer screen side, for example 2340 on a 1080 x 2340 screen.
        CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(200 * 1024).setMaxPixel(width >= height ? width : height).enableReserveRaw(true)
                .create();
        CompressImageImpl.of(SearchActivity.this, compressConfig, tImages, new CompressImage.CompressListener() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> images) {
                dismissLoadingDialog();
                // Only the first image is used. When compression left no compressed path, the
                // original file is encoded instead. The result becomes imageContent, and an image
                // search from page 1 follows.
                if (TextUtils.isEmpty(tImages.get(0).getCompressPath())) {
                    imageContent = IntentUtils.encodeImage(tImages.get(0).getOriginalPath());
                } else {
                    imageContent = IntentUtils.encodeImage(tImages.get(0).getCompressPath());
                }
                fromImage = true;
                loadImageTrends(false, false);
            }

            @Override
            public void onCompressFailed(ArrayList<TImage> images, String msg) {
                // On failure no search runs, and the mode stays as it was.
                dismissLoadingDialog();
                ToastUtils.show("图片有误，请重新选择");
            }
        }).compress();

    }

    /**
     * Reloads from page 1 in whichever mode is current, so an image search repeats with the same
     * imageContent.
     */
    @RxSubscribe(code = 30, observeOnThread = EventThread.MAIN)
    public void refreshTrend(String code) {
        if (fromImage) {
            loadImageTrends(false, false);
        } else {
            onRefresh();
        }
    }

    /**
     * Result of the storage request sent from the picture icon under code 21. "1" goes on to
     * request the camera under code 20, handled by camera_permission. Anything else shows the
     * confirm dialog bound to code 18, handled by writeFaile.
     */
    @RxSubscribe(code = 21, observeOnThread = EventThread.MAIN)
    public void ime_permission(String code) {
        if ("1".equals(code)) {
            PermissionUtils.request(this, 20, Manifest.permission.CAMERA);
        } else {
            showPermissionDialog(18, "读写手机内部存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true, View.GONE);
        }
    }

    /**
     * Same handling as cameraFaile, for the storage-denied dialog: "2" opens the app settings.
     */
    @RxSubscribe(code = 18, observeOnThread = EventThread.MAIN)
    public void writeFaile(String code) {
        if (TextUtils.equals("2", code)) {
            //授权失败了
            IntentUtils.openAppSettings(this);
        }
    }

    /**
     * Same handling for the dialog that write_neicun_permission shows under code 45.
     */
    @RxSubscribe(code = 45, observeOnThread = EventThread.MAIN)
    public void storageDenied(String code) {
        if (TextUtils.equals("2", code)) {
            //授权失败了
            IntentUtils.openAppSettings(this);
        }
    }

    /**
     * Storage result for saving the images of currentTrend, which must have been set by an earlier
     * tap. "1" splits its "|"-joined URLs into imageUrls and downloads them from index 0, carrying
     * the trend title for the clipboard. Anything else shows the dialog bound to code 45.
     */
    @RxSubscribe(code = 44, observeOnThread = EventThread.MAIN)
    public void write_neicun_permission(String code) {
        if ("1".equals(code)) {
            //保存图片
            imageUrls = Arrays.asList(currentTrend.getDynamic_img().split("\\|"));
            downloadImages(0, currentTrend.getDynamic_title());
        } else {
            showPermissionDialog(45, "存储权限被拒绝,是否去设置", getString(R.string.dialog_cancel),
                    getString(R.string.admin_setting), "2", true, View.GONE);
        }
    }

    /**
     * Saves imageUrls[index], then recurses on index + 1, so images are fetched strictly one after
     * another. For three URLs the calls run with index 0, 1 and 2, and only the call for index 2
     * dismisses the loading dialog; on success that call also shows ClipboardDialog and copies the
     * title. A failed image still moves on to the next index.
     */
    private void downloadImages(final int index, final String title) {
        showLoadingDialog(R.string.loading_hint, false);
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) {
                try {
                    // The blocking get() runs on the io scheduler; a failure goes to the error
                    // consumer, on the main thread, which shows the toast and moves on.
                    e.onNext(Glide.with(SearchActivity.this)
                            .load(imageUrls.get(index)).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get());
                } catch (Exception e1) {
                    e1.printStackTrace();
                    e.onError(e1);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File o) {
                        // Each image is copied into the "dxs" folder under external storage,
                        // created on first use, named with the current time in milliseconds plus
                        // ".png". A media scan broadcast then lists the file in the device's media
                        // store.
                        File fileDir = Environment.getExternalStorageDirectory();
                        File dixinshi = new File(fileDir, "dxs");
                        if (!dixinshi.exists()) {
                            dixinshi.mkdirs();
                        }
                        String name = System.currentTimeMillis() + ".png";
                        File destFile = new File(dixinshi, name);
                        //将下载的图片拷贝到目标路径
                        copyFile(o, destFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
                        if (index == imageUrls.size() - 1) {
                            dismissLoadingDialog();
                            ToastUtils.show("下载成功并复制文字到剪贴板");
                            new ClipboardDialog(SearchActivity.this).show();
                            ClipboardUtils.copy(SearchActivity.this, title);
                        } else {
                            downloadImages(index + 1, title);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show("下载失败,请稍后再试");
                        if (index == imageUrls.size() - 1) {
                            dismissLoadingDialog();
                        } else {
                            downloadImages(index + 1, title);
                        }
                    }
                });
    }

    /**
     * Opens the mini program detail page for currentTrend, passing its id as dynamicId. Nothing
     * happens without a tapped trend, and a hint toast replaces the launch when the WX app is not
     * installed.
     */
    @RxSubscribe(code = 179, observeOnThread = EventThread.MAIN)
    public void oppenWxApp(String code) {
        if (currentTrend == null) {
            return;
        }
        if (!AppUtils.isWxInstalled(this)) {
            //未安装微信
            ToastUtils.show(getResources().getString(R.string.install_wx_hint));
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = "pages/sub/detail/index?dynamicId=" + currentTrend.getId();
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * Copies through a 1024-byte buffer until read returns no more bytes. Errors are printed and
     * not rethrown, and the streams are closed in finally.
     */
    public void copyFile(File sourceFile, File destFile) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int i = 0;
            while ((i = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, i);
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

    /**
     * A new ConfirmDialog is built only when none is showing, so repeated denials do not stack
     * dialogs. busCode and data go into the dialog, and the handler subscribed to busCode acts on
     * that data, which is "2" in every call here.
     */
    public void showPermissionDialog(int busCode, String title, String left, String right, Object data, boolean cancelable, int cancelVisibility) {
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new ConfirmDialog(this, busCode, title, left, right, cancelable);
            permissionDialog.setCancelVisibility(cancelVisibility);
            permissionDialog.setData(data);
            permissionDialog.show();
        }
    }

}

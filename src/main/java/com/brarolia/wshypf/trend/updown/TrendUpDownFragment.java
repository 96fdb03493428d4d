/*
 * Shows one status-filtered, paged list of Trend rows with pull-to-refresh, load-more, keyword
 * search and checkbox selection, plus batch up and batch delete of the selected rows. Every list
 * request goes through loadData, and TrendListPresenter answers through onSuccess or onError. The
 * fragment tells its three presenters apart by the tag string each was built with. The fields
 * trends, checkedTrends, page, isLoadMore and isSearching are shared by these callbacks, so each
 * response is read using the flags of the latest request. Batch actions open a confirm dialog
 * given the same RxBus code that up or del subscribes to, and those methods join the selected ids
 * and call their presenter.
 */
package com.brarolia.wshypf.trend.updown;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.brarolia.wshypf.R;
import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.presenter.BatchDeletePresenter;
import com.brarolia.wshypf.presenter.BatchUpPresenter;
import com.brarolia.wshypf.presenter.TrendListPresenter;
import com.brarolia.wshypf.trend.base.BaseFragment;
import com.brarolia.wshypf.trend.adapter.TrendAdapter;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.utils.KeyboardUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.activity.TouchImageViewActivity;
import com.brarolia.wshypf.ui.activity.WebViewUserActivity;
import com.brarolia.wshypf.ui.widget.refresh.header.TrendRefreshHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrendUpDownFragment extends BaseFragment implements OnRefreshListener {
    /**
     * The three tags are passed to the presenters in initData and compared in onSuccess and
     * onError to tell which request answered. Changing a tag on only one side breaks that routing.
     */
    String listTag = "GetDynamicUpperDownListPresenter";
    String batchUpTag = "DynamicBatchUpperDownPresenter";
    String batchDeleteTag = "DynamicBatchDelPresenter";
    TrendListPresenter trendListPresenter;
    BatchUpPresenter batchUpPresenter;
    BatchDeletePresenter batchDeletePresenter;
    /**
     * Sent as the status parameter of every list request. It is read from the "position" argument
     * in initData, with a default of 1.
     */
    int status;
    SmartRefreshLayout refreshLayout;
    RecyclerView trendRecyclerView;
    TrendAdapter trendAdapter;
    NestedScrollView emptyScrollView;
    TextView emptyTextView;
    EditText searchEt;
    ImageView searchClearIv;
    TextView checkNumTv;
    TextView addTv;
    TextView delTv;
    RelativeLayout searchRelativeLayout;

    /**
     * Rows currently shown, and showTrends hands this same list to the adapter. A first load or
     * refresh replaces the reference with the presenter's list, while load-more appends to it.
     */
    List<Trend> trends = new ArrayList<>();
    int page = 1;
    /**
     * Flags of the latest request. onSuccess and onError get no request details, so they read
     * these flags to decide whether to append or replace and whether to step page back.
     */
    boolean isLoadMore = false;
    boolean reloadPage = false;
    boolean loading;
    boolean noMoreData;
    /**
     * Records only whether the last select-all tap checked everything. Single-row taps can set it
     * false but never true.
     */
    boolean allChecked = false;
    /**
     * Holds the same Trend objects as trends, so remove and contains find them. up and del build
     * their id strings from it, in the order the rows were checked.
     */
    List<Trend> checkedTrends = new ArrayList<>();

    private Bundle reenterBundle;
    /**
     * Recorded on each image tap, together with the index of the tapped row.
     */
    private View clickedView;
    private int clickedTrendPosition;
    private boolean isSearching = false;

    /**
     * Builds the list request. Load-more moves to the next page. A plain load resets to page 1. A
     * refresh with reloadPage true keeps the current page. The search text is sent only while
     * isSearching is set, so clearing the search also has to clear that flag.
     */
    private void loadData(boolean isLoadMore, boolean reloadPage) {
        this.isLoadMore = isLoadMore;
        this.reloadPage = reloadPage;
        if (isLoadMore) {
            page++;
        } else if (!reloadPage) {
            page = 1;
            // the list is replaced by new, unchecked rows: the selection starts again
            checkedTrends.clear();
            allChecked = false;
            checkNumTv.setText("全选(0)");
            checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("limit", "10");
        params.put("status", status + "");
        if (isSearching)
            params.put("content", searchEt.getText().toString().trim());
        trendListPresenter.getTrendList(params);
    }

    private void showTrends(List<Trend> trends, boolean isLoadMore, boolean isFirst, boolean isLikeChage, boolean isLoginChange) {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyScrollView.setVisibility(View.GONE);
        trendAdapter.setTrends(trends, isLoadMore, isFirst, isLikeChage, isLoginChange);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the @RxSubscribe methods receive
        // events only while the fragment exists.
        RxBus.getDefault().register(this);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        trendRecyclerView = (RecyclerView) view.findViewById(R.id.trend_rv);
        emptyScrollView = (NestedScrollView) view.findViewById(R.id.nestedscrollview_empty);
        emptyTextView = (TextView) view.findViewById(R.id.public_empty_view);
        searchRelativeLayout = (RelativeLayout) view.findViewById(R.id.search_rl);
        searchEt = (EditText) view.findViewById(R.id.search_et);
        searchClearIv = (ImageView) view.findViewById(R.id.search_clear_iv);
        checkNumTv = (TextView) view.findViewById(R.id.check_num_tv);
        addTv = (TextView) view.findViewById(R.id.add_tv);
        delTv = (TextView) view.findViewById(R.id.del_tv);
        ShapeUtils.setRoundBackground(searchRelativeLayout, 0.0F, 0, 4, R.color.color_ffffff);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_updown_trend;
    }

    @Override
    protected void onVisible() {
        isVisable = true;
        // Each time the fragment becomes visible it reloads page 1, which also clears the
        // selection.
        loadData(false, false);
    }

    @Override
    protected void onInvisible() {
        isVisable = false;
    }

    @Override
    protected void onResumeLoad() {
        isVisable = true;
        if (isOnresume) {
            // The flag is cleared before loading, so the next resume does not reload unless the
            // flag is set again.
            isOnresume = false;
            loadData(false, false);
        }
    }

    public void showEmptyView(String type) {
        // The message depends on whether requests currently carry search text. Tapping the empty
        // view calls onRefresh, which reloads page 1 with the same search state.
        if (isSearching) {
            emptyTextView.setText(R.string.no_search);
            emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_data, 0, 0);
        } else {
            emptyTextView.setText(R.string.no_trend);
            emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_data, 0, 0);
        }
        emptyScrollView.setVisibility(View.VISIBLE);
        ViewClickUtils.setOnClick(emptyTextView, this);
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view, Object obj) {
        int id = view.getId();
        if (id == R.id.public_empty_view) {
            onRefresh(refreshLayout);
        } else if (id == R.id.search_clear_iv) {
            isSearching = false;
            searchEt.setText("");
            loadData(false, false);
        } else if (id == R.id.add_tv) {
            if (checkedTrends.size() <= 0) {
                ToastUtils.show("请选择要上架的动态");
                return;
            }
            // 157 is the code up() subscribes to, and 145 below is the one del() subscribes to.
            // The count in the message is taken when the dialog opens.
            showConfirmDialog(157, "确定要上架" + checkedTrends.size() + "件商品", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2", true, 8);
        } else if (id == R.id.del_tv) {
            if (checkedTrends.size() <= 0) {
                ToastUtils.show("请选择要删除的动态");
                return;
            }
            showConfirmDialog(145, "删除后将不可恢复，确定要删除已选中的" + checkedTrends.size() + "件商品", getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2", true, 8);
        } else if (id == R.id.check_num_tv) {
            // Example: three rows, none checked, allChecked false. All three are added, and
            // contains prevents duplicates. The label shows 3 and the icon turns checked, then
            // allChecked becomes true, so the next tap unchecks and removes them all. If every row
            // was checked by hand, allChecked is still false, so this tap checks them again
            // instead of clearing them.
            for (int i = 0; i < trends.size(); i++) {
                if (allChecked) {
                    checkedTrends.remove(trends.get(i));
                    trends.get(i).setCheck(false);
                } else {
                    if (!checkedTrends.contains(trends.get(i))) {
                        checkedTrends.add(trends.get(i));
                    }
                    trends.get(i).setCheck(true);
                }
            }
            checkNumTv.setText("全选(" + checkedTrends.size() + ")");
            if (trends.size() == checkedTrends.size())
                checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p, 0, 0, 0);
            else
                checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
            trendAdapter.notifyDataSetChanged();
            // Flipped after the loop, because the loop reads the old value to choose its
            // direction.
            allChecked = !allChecked;
        } else if (id == R.id.check_iv) {
            // Here obj is the row index, used both to find the Trend and to redraw only that row.
            int position = (int) obj;
            Trend trend = trends.get(position);
            if (trend.isCheck()) {
                allChecked = false;
                trend.setCheck(false);
                checkedTrends.remove(trend);
            } else {
                trend.setCheck(true);
                checkedTrends.add(trend);
            }
            checkNumTv.setText("全选(" + checkedTrends.size() + ")");
            // Same label update as select-all. Checking the last unchecked row turns the icon on
            // but leaves allChecked false.
            if (trends.size() == checkedTrends.size())
                checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_p, 0, 0, 0);
            else
                checkNumTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.red_check_n, 0, 0, 0);
            trendAdapter.notifyItemChanged(position);
        } else if (id == R.id.trend_rl) {
            // For row taps obj is the Trend itself. Its id is appended to the detail page address
            // opened in WebViewUserActivity.
            Trend trend = (Trend) obj;
            Intent intent = new Intent(getActivity(), WebViewUserActivity.class);
            intent.putExtra("url", "http://app.example/h5/wshypf/#/pages/pagesA/dnamicDetails/index?id=" + trend.getId());
            startActivity(intent);
        } else if (view.getId() == R.id.public_image_view) {
            // obj is "imagePosition|trendPosition"
            String index = (String) obj;
            // Example: obj "2|0" gives trend index 0 and image index 2. The transition name is the
            // third entry of that trend's dynamic_img split on "|", which the image activity
            // receives along with the same position.
            clickedTrendPosition = Integer.parseInt(index.split("\\|")[1]);
            clickedView = view;
            Intent intent = new Intent(getActivity(), TouchImageViewActivity.class);
            intent.putExtra("images", trends.get(Integer.parseInt(index.split("\\|")[1])).getDynamic_img());
            intent.putExtra("position", Integer.parseInt(index.split("\\|")[0]));
            intent.putExtra("trend", trends.get(clickedTrendPosition));
            intent.putExtra("isUserTrend",false);
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, trends.get(Integer.parseInt(index.split("\\|")[1])).getDynamic_img().split("\\|")[Integer.parseInt(index.split("\\|")[0])]).toBundle();
            /**
             * 第一个参数为Context
             * 第二个参数为Intent
             * 第三个参数为Bundle，这里面传的就是转场动画(Activity,View,String)三个参数
             */
            ContextCompat.startActivity(getActivity(), intent, bundle);
        }
    }

    @Override
    public void hideLoading(String tag) {
        // Only stops the refresh header. Load-more footers are finished in onSuccess and onError.
        refreshLayout.finishRefresh();
    }

    @RxSubscribe(code = 145, observeOnThread = EventThread.MAIN)
    public void del(String type) {
        // Joins the ids with "|" and no trailing separator: ids 7, 9 and 12 give "7|9|12".
        StringBuffer idStr = new StringBuffer();
        for (int i = 0; i < checkedTrends.size(); i++) {
            if (i == checkedTrends.size() - 1) {
                idStr.append(checkedTrends.get(i).getId());
            } else {
                idStr.append(checkedTrends.get(i).getId());
                idStr.append("|");
            }
        }
        batchDeletePresenter.batchDelete(idStr.toString());
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadData(false, false);
    }

    @Override
    public void onError(String tag, String title, String message) {
        // Results can arrive after the fragment is detached. Skipping them then avoids touching
        // views or resources with no host.
        if (isAdded()) {
            if (TextUtils.equals(tag, listTag)) {
                // A failed first load or refresh replaces the list with the empty view. A failed
                // load-more only stops the footer and shows the message, so the loaded items stay
                // visible, and steps page back so the next load-more asks for the same page.
                if (!isLoadMore) {
                    refreshLayout.finishRefresh(false);
                    showEmptyView(tag);
                } else {
                    page--;
                    refreshLayout.finishLoadMore(false);
                    showToast(message);
                }
            } else {
                showToast(message);
            }
        }
    }

    @Override
    public void onSuccess(String tag, Object obj) {
        if (isAdded()) {
            if (TextUtils.equals(tag, listTag)) {
                List<Trend> trends = (List<Trend>) obj;
                // An empty first load or refresh shows the empty view. An empty load-more steps
                // page back so the next attempt asks for the same page, then falls through to the
                // code below.
                if (trends == null || trends.isEmpty()) {
                    if (!isLoadMore) {
                        refreshLayout.finishRefresh(true);
                        showEmptyView(tag);
                        return;
                    }
                    page--;
                }
                // Set only on a load-more that returns fewer than 10 rows, matching the limit sent
                // in loadData. A load-more that returns 4 rows sets it; a first page of 4 does
                // not.
                noMoreData = trends != null && trends.size() < 10 && isLoadMore;
                // Load-more appends to the shown list. A first load or refresh takes the
                // presenter's list as the new one, so the adapter gets that list object.
                if (isLoadMore && !reloadPage) {
                    refreshLayout.finishLoadMore(true);
                    this.trends.addAll(trends);
                } else {
                    refreshLayout.finishRefresh(true);
                    this.trends = trends;
                }
                showTrends(this.trends, isLoadMore, false, false, false);
            } else if (TextUtils.equals(tag, batchUpTag)) {
                ToastUtils.show("批量上架成功");
                // Posts code 30 with an empty string for other subscribers, then reloads page 1,
                // which also clears the selection.
                RxBus.getDefault().post(30, "");
                onRefresh(refreshLayout);
            } else if (TextUtils.equals(batchDeleteTag, tag)) {
                ToastUtils.show("批量删除成功");
                // Reloading page 1 also clears checkedTrends, which still holds the rows just
                // deleted.
                onRefresh(refreshLayout);
            }
        }
    }

    public void onComplete(String tag) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {
        // The fragment must be created with arguments. Its "position" argument becomes status for
        // every request.
        status = getArguments().getInt("position", 1);
        delTv.setVisibility(View.VISIBLE);

        addTv.setVisibility(View.VISIBLE);
        addTv.setText("批量上架");

        // Each presenter reports back to this fragment with the tag compared in onSuccess and
        // onError. The views used here are the ones bound in initViews, so that must run first.
        batchDeletePresenter = new BatchDeletePresenter(batchDeleteTag, this);
        batchUpPresenter = new BatchUpPresenter(batchUpTag, this);
        trendListPresenter = new TrendListPresenter(listTag, this);
        refreshLayout.setRefreshHeader(new TrendRefreshHeader(getActivity()));
        refreshLayout.setPrimaryColorsId(R.color.color_00000000, R.color.color_000000);
        refreshLayout.setRefreshFooter(new com.scwang.smart.refresh.footer.ClassicsFooter(getActivity()));
        // Load-more advances page. Pull-to-refresh goes through onRefresh and restarts at page 1.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadData(true, false);
            }
        });
        refreshLayout.setOnRefreshListener(this);
        trendAdapter = new TrendAdapter(getActivity(), this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        trendRecyclerView.setHasFixedSize(false);
        trendRecyclerView.setLayoutManager(linearLayoutManager);
        trendRecyclerView.setAdapter(trendAdapter);
    }


    @RxSubscribe(code = 5, observeOnThread = EventThread.MAIN)
    public void reenter(Intent intent) {
        // Copies the extras of the intent posted under code 5 into a new Bundle.
        reenterBundle = new Bundle(intent.getExtras());
    }

    @RxSubscribe(code = 15, observeOnThread = EventThread.MAIN)
    public void refreshList(String refresh) {
        // Any post with code 15 reloads page 1 with the current search state and clears the
        // selection.
        onRefresh(refreshLayout);
    }

    @RxSubscribe(code = 157, observeOnThread = EventThread.MAIN)
    public void up(String type) {
        // Same "|" join as del, sent to the batch up presenter instead.
        StringBuffer idStr = new StringBuffer();
        for (int i = 0; i < checkedTrends.size(); i++) {
            if (i == checkedTrends.size() - 1) {
                idStr.append(checkedTrends.get(i).getId());
            } else {
                idStr.append(checkedTrends.get(i).getId());
                idStr.append("|");
            }
        }
        batchUpPresenter.batchUp(idStr.toString());
    }

    @Override
    protected void initListener() {
        ViewClickUtils.setOnClick(searchClearIv, this);
        ViewClickUtils.setOnClick(checkNumTv, this);
        ViewClickUtils.setOnClick(addTv, this);
        ViewClickUtils.setOnClick(delTv, this);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box has text. Tapping it resets
                // isSearching before reloading, so the emptied text is not sent.
                if (s.length() > 0) searchClearIv.setVisibility(View.VISIBLE);
                else searchClearIv.setVisibility(View.GONE);
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty text only shows a toast and consumes the action. Otherwise the search
                // starts at page 1. isSearching then stays set, so later refreshes and load-mores
                // send whatever text is in the box at that time.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEt.getText().toString())) {
                        ToastUtils.show(getResources().getString(R.string.input_keywords));
                        return true;
                    } else {
                        KeyboardUtils.hideKeyboard(searchEt);
                        isSearching = true;
                        loadData(false, false);
                        return true;
                    }
                }
                return false;
            }
        });
    }
}

/*
 * Lists the user's collection folders as a paged, pull-to-refresh list, using the same paging
 * fields and rules as CollectActivity. Tapping a folder opens CollectActivity with its id; the
 * title's right button opens CollectPacketDialog in create mode. The more icon opens a menu whose
 * choice returns on RxBus code 36. Editing there opens CollectPacketDialog, and deleting asks for
 * confirmation on code 37. delCollect then sends the folder id to the delete presenter, and on
 * success this list refreshes and code 30 is posted. Event 35 also triggers a refresh.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.bean.CollectPacket;
import com.brarolia.wshypf.presenter.CollectPacketListPresenter;
import com.brarolia.wshypf.presenter.DeleteCollectPresenter;
import com.brarolia.wshypf.common.adapter.CollectPacketAdapter;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.CollectMoreDialog;
import com.brarolia.wshypf.common.dialog.CollectPacketDialog;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.widget.MySwipeRefresh;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.ui.widget.LoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectPacketActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {
    PublicTitle titleBar;
    MySwipeRefresh swipeRefresh;
    RecyclerView recyclerView;
    NestedScrollView emptyContainer;
    TextView emptyView;
    List<CollectPacket> packets = new ArrayList<>();
    CollectPacketAdapter adapter;
    int page = 1;
    boolean isLoadMore = false;
    boolean reloadPage = false;
    LoadMoreListener scrollListener;
    String listTag = "CollectPacketListPresenter";
    /**
     * Tag for the delete presenter; onSuccess uses it to tell delete responses from list
     * responses.
     */
    String deleteTag = "DelCollectPresenter";
    CollectPacketListPresenter presenter;
    boolean isLastPage;
    boolean isFirstLoad;
    private ConfirmDialog dialog;
    /**
     * Folder that the last tap targeted, read later by the edit and delete handlers that arrive
     * through RxBus.
     */
    private CollectPacket selectedPacket;
    DeleteCollectPresenter deletePresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }


    /**
     * Same paging rule as CollectActivity. isLoadMore increments page, and both flags false resets
     * to page 1 and re-enables load-more.
     */
    private void loadPackets(boolean isLoadMore, boolean reloadPage) {
        this.isLoadMore = isLoadMore;
        this.reloadPage = reloadPage;
        if (isLoadMore) {
            page++;
        } else if (!reloadPage) {
            page = 1;
            scrollListener.setLoadMoreEnabled(true);
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "10");
        presenter.request(params);
    }

    private void showPackets(List<CollectPacket> list,
                             boolean isLoadMore, boolean hasHeader, boolean showFooter, boolean canLoadMore) {
        swipeRefresh.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
        adapter.setData(list, isLoadMore, hasHeader, showFooter, canLoadMore);
    }

    @Override
    public void onClick(View v, Object data) {
        switch (v.getId()) {
            case R.id.public_title_right_tv:
                selectedPacket = (CollectPacket) data;
                // false with a null packet opens the dialog without an existing folder, unlike the
                // edit case in more().
                CollectPacketDialog dialog = new CollectPacketDialog(this, false, null);
                dialog.show();
                break;
            case R.id.public_title_left:
                finish();
                break;
            case R.id.more_iv:
                selectedPacket = (CollectPacket) data;
                showMoreMenu();
                break;
            case R.id.public_empty_view:
                onRefresh();
                break;
            case R.id.collect_rl:
                selectedPacket = (CollectPacket) data;
                Intent intent = new Intent(this, CollectActivity.class);
                // CollectActivity reads "collectId" in initView and sends it as folder_id.
                intent.putExtra("collectId", selectedPacket.getId());
                intent.putExtra("collectName", selectedPacket.getName());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void showLoading(String code) {
        swipeRefresh.setRefreshing(true);
    }

    private void showMoreMenu() {
        String[] actionData = getResources().getStringArray(R.array.collect_more);
        // 36 is the code that more() subscribes to.
        CollectMoreDialog dialog = new CollectMoreDialog(this, actionData, 1, 36);
        dialog.show();
    }

    @RxSubscribe(code = 36, observeOnThread = EventThread.MAIN)
    public void more(int pos) {
        switch (pos) {
            case 0:
                CollectPacketDialog dialog = new CollectPacketDialog(this, true, selectedPacket);
                dialog.show();
                break;
            case 1:
                showDialog(37, getString(R.string.del_collect_hint), getString(R.string.dialog_cancel), getString(R.string.dialog_sure), "2");
                break;
        }
    }

    @Override
    public void onError(String code, String statuCode, String msg) {
        if (isFinishing()) return;
        if (TextUtils.equals(code, listTag)) {
            // A failed first page shows the empty state, and a failed next page stops further
            // load-more.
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

    @RxSubscribe(code = 37, observeOnThread = EventThread.MAIN)
    public void delCollect(String name) {
        Map<String, String> params = new HashMap<>();
        // Deletes the folder that was selected when the more menu opened.
        params.put("folder_id", selectedPacket.getId());
        deletePresenter.request(params);
    }

    @Override
    public void hideLoading(String code) {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onSuccess(String code, Object result) {
        if (isFinishing()) return;
        if (TextUtils.equals(code, listTag)) {
            List<CollectPacket> list = (List) result;
            if (list == null || list.isEmpty()) {
                // An empty next page rolls the page number back, and an empty refresh shows the
                // placeholder and returns.
                if (isLoadMore) --page;
                else {
                    showEmpty(code);
                    return;
                }
            }
            // Example: a next page of 4 items gives isLastPage = true, so the adapter gets
            // canLoadMore = false.
            isLastPage = list != null && list.size() < 10 && isLoadMore;
            if (isLoadMore && !reloadPage) {
                packets.addAll(list);
            } else {
                packets = list;
            }
            // Example: page 1 with 10 folders shows the footer, and page 1 with 3 does not.
            boolean showFooter = (page != 1) || list.size() >= 10;
            showPackets(packets, isLoadMore, false, showFooter, !isLastPage);
        } else if (TextUtils.equals(deleteTag, code)) {
            ToastUtils.show("删除成功");
            // Reloads from page 1, then posts code 30, which CollectActivity.refreshList
            // subscribes to.
            onRefresh();
            RxBus.getDefault().post(30, "");
        }
    }

    public void showEmpty(String code) {
        emptyView.setText(R.string.no_collect);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_collect, 0, 0);
        emptyContainer.setVisibility(View.VISIBLE);
        ViewClickUtils.setOnClick(emptyView, this);
        swipeRefresh.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        deletePresenter = new DeleteCollectPresenter(deleteTag, this);
        presenter = new CollectPacketListPresenter(listTag, this);
        //设置刷新栏颜色
        swipeRefresh.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(this);
        adapter = new CollectPacketAdapter(this, this,false);
        scrollListener = new LoadMoreListener(true) {
            @Override
            public void onLoadMore() {
                // Skips load-more while a pull-to-refresh request is running.
                if (!swipeRefresh.isRefreshing()) {
                    loadPackets(true, false);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        loadPackets(false, false);
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(titleBar.getRightTv(), this);
    }

    @Override
    public void initView(Bundle bundle) {
        RxBus.getDefault().register(this);
        swipeRefresh = findViewById(R.id.myswiperefresh);
        recyclerView = findViewById(R.id.attention_rv);
        emptyContainer = findViewById(R.id.nestedscrollview_empty);
        emptyView = findViewById(R.id.public_empty_view);
        titleBar = findViewById(R.id.public_title_fl);
        titleBar.setTitleTv("我的收藏");
        // The right title slot shows the add-folder icon with empty text, and it is bound to
        // onClick in initListener.
        titleBar.setRightText(R.mipmap.add_collect_packet, "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        loadPackets(false, false);
    }

    public void showDialog(int action, String title, String leftText, String rightText, Object o) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ConfirmDialog(this, action, title, leftText, rightText, true);
            dialog.setData(o);
            // 0 equals View.VISIBLE, so the cancel button is always shown here.
            dialog.setCancelVisibility(0);
            dialog.show();
        }
    }

    @RxSubscribe(code = 35, observeOnThread = EventThread.MAIN)
    public void refreshList(String add) {
        onRefresh();
    }
}

/*
 * Wraps a pull-to-refresh list and an empty-state panel in one container so a screen can switch
 * between showing data and showing a message. The child views are looked up by id in
 * onFinishInflate, so every other method needs the widget inflated from a layout holding those
 * ids; before that the view fields are null. Callers choose a linear or grid manager and a refresh
 * listener through a setup method, then switch between list and empty text with the show and
 * visibility methods.
 */
package com.brarolia.wshypf.ui.widget;

import android.content.Context;
import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.bean.SystemConfig;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.utils.DensityUtils;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;

public class PublicSwipeRecyclerView extends FrameLayout {

    Context context;
    TextView emptyBtn;
    TextView emptyView;
    private int pendingState;
    RelativeLayout emptyViewLayout;
    SystemConfig systemConfig;
    DialogClickListener clickListener;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;

    public PublicSwipeRecyclerView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public PublicSwipeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PublicSwipeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        recyclerView.addItemDecoration(decor);
    }

    public void addScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        recyclerView.addOnScrollListener(onScrollListener);
    }

    /**
     * Checks isRefreshing first, so setRefreshing(false) is only sent while the spinner is active.
     */
    public void stopRefreshing() {
        if (isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Uses the same four-colour spinner as setupGridLayout; setHasFixedSize(false) lets the list
     * resize as adapter contents change, and the new refresh listener replaces any earlier one.
     */
    public void setupLinearLayout(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        LinearLayoutManager layout = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layout);
        refreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Same as setupLinearLayout, except the caller builds the grid manager, so span count and span
     * lookup are decided outside.
     */
    public void setupGridLayout(GridLayoutManager layout, SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layout);
        refreshLayout.setOnRefreshListener(listener);
    }

    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    public void showEmptyView(@DrawableRes int resId, String text) {
        // Hides the refresh layout first so only the empty state shows; the drawable sits above
        // the text because it is passed in the top slot.
        setRefreshLayoutVisibility(View.GONE);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        emptyView.setText(text);
        setEmptyViewVisibility(View.VISIBLE);
        // Removes the text's click listener, so a handler set through setEmptyViewOnClcik stops
        // firing while the button stays shown.
        emptyView.setOnClickListener(null);
        setEmptyBtnViewVisibility(View.VISIBLE);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Like showEmptyView, but hides the button and keeps any click listener already on the text.
     */
    public void showEmptyViewNoButton(@DrawableRes int resId, String text) {
        setRefreshLayoutVisibility(View.GONE);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        emptyView.setText(text);
        setEmptyViewVisibility(View.VISIBLE);
        setEmptyBtnViewVisibility(View.GONE);
    }

    public void setRefreshMargins() {
        // The cast needs the refresh layout's parent to supply FrameLayout.LayoutParams; only top,
        // left and right margins are set, and the bottom margin keeps its value.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) refreshLayout.getLayoutParams();
        layoutParams.topMargin = DensityUtils.dp2px(15.0F);
        layoutParams.leftMargin = DensityUtils.dp2px(15.0F);
        layoutParams.rightMargin = DensityUtils.dp2px(15.0F);
        refreshLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups run here, after the children are attached, which is why the constructors
        // only store the context.
        emptyView = this.findViewById(R.id.public_empty_view);
        refreshLayout = this.findViewById(R.id.public_recyclerview_srl);
        recyclerView = this.findViewById(R.id.public_recyclerview_rv);
        emptyBtn = this.findViewById(R.id.public_empty_view_tv);
        emptyViewLayout = this.findViewById(R.id.public_empty_view_rl);

        emptyView.setVisibility(View.GONE);
        emptyBtn.setVisibility(View.GONE);
        emptyViewLayout.setVisibility(View.GONE);
        // LinkMovementMethod makes link spans in the empty text tappable, and the transparent
        // highlight stops a pressed link from being tinted.
        emptyView.setMovementMethod(LinkMovementMethod.getInstance());
        emptyView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        ShapeUtils.setRoundBackground(emptyBtn, 0.00f, 0, 25, R.color.color_399fff);
    }

    public void setEmptyBtnViewVisibility(int visible) {
        emptyBtn.setVisibility(visible);
    }

    public void setEmptyViewBtnOnClcik(DialogClickListener clickListener) {
        // A null listener is ignored, so the button keeps its previous handler.
        if (clickListener != null) {
            ViewClickUtils.setOnClick(emptyBtn, clickListener);
        }
    }

    public void setEmptyViewOnClcik(DialogClickListener clickListener) {
        if (clickListener != null) {
            ViewClickUtils.setOnClick(emptyView, clickListener);
        }
    }

    /**
     * The text and its surrounding layout are toggled together, so neither is left visible without
     * the other.
     */
    public void setEmptyViewVisibility(int visible) {
        emptyView.setVisibility(visible);
        emptyViewLayout.setVisibility(visible);
    }

    // Padding is applied to the inner list instead of this container.
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The container's own padding is never changed here, and because the list is dereferenced
        // this must not run before inflation finishes.
        recyclerView.setPadding(left, top, right, bottom);
    }

    /**
     * The parameter fixes the holder type to RecyclerView.ViewHolder, so an adapter declared with
     * a narrower holder type needs a cast to be passed.
     */
    public void setRecyclerViewAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setRecyclerViewVisibility(int visible) {
        recyclerView.setVisibility(visible);
    }

    public void setRefreshEnable(boolean b) {
        refreshLayout.setEnabled(b);
    }

    public void setRefreshLayoutVisibility(int visible) {
        refreshLayout.setVisibility(visible);
    }

    /**
     * Unlike stopRefreshing this sets the state unconditionally; passing true shows the spinner
     * without calling the refresh listener.
     */
    public void setRefreshing(boolean b) {
        refreshLayout.setRefreshing(b);
    }
}

/*
 * Fires onLoadMore on a downward scroll once the list's last row is in view, only while the
 * enabled flag is set. The row check works only under a LinearLayoutManager or a subclass of it.
 */
package com.brarolia.wshypf.ui.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls {@link #onLoadMore()} when a list scrolled down shows its last row, while enabled.
 */
public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {

    private boolean enabled;

    public LoadMoreListener(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A dy of 0 or less means no scroll or an upward scroll, which never triggers a load.
        if (!enabled || dy <= 0 || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // With 20 items, a last visible position of 19 is at least 19 and fires; each further
        // downward scroll fires again while enabled.
        if (manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}

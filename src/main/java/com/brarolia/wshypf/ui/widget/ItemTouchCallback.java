/*
 * Drives drag reordering in a RecyclerView through the adapter it is given. getMovementFlags lets
 * only image rows move, in any of four directions, and each drag step passes the two adapter
 * positions to ShareImageAdapter.onItemMove. setAdapter must run before the helper touches a row,
 * since both callbacks read the adapter field.
 */
package com.brarolia.wshypf.ui.widget;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.common.adapter.ShareImageAdapter;

/**
 * Long-press drag that reorders the images of a {@link ShareImageAdapter}; no swipe.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private ShareImageAdapter adapter;

    public void setAdapter(ShareImageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Rows of any other view type get no flags, so they cannot be picked up.
        if (adapter.getItemViewType(viewHolder.getAdapterPosition()) != ShareImageAdapter.TYPE_IMAGE) {
            return 0;
        }
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The adapter's return value tells ItemTouchHelper whether the move took place.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}

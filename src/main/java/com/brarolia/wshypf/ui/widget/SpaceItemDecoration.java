/*
 * Reserves a gap after each child and fills it with one colour. getItemOffsets sets aside the
 * space, and onDraw paints the same areas from each child's current bounds, beneath the children.
 */
package com.brarolia.wshypf.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps of {@code space} px in {@code color} after each item: to its right (mode 0), below it (mode 1), or both
 * (mode 2, a grid).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mode;
    private final int space;
    private final Paint paint = new Paint();

    public SpaceItemDecoration(Context context, int mode, int space, int color) {
        this.mode = mode;
        this.space = space;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Right gap in modes 0 and 2, bottom gap in modes 1 and 2; with space 10 and mode 2 the
        // rect is (0, 0, 10, 10).
        outRect.set(0, 0, mode != 1 ? space : 0, mode != 0 ? space : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mode != 1) {
                // In mode 2 the right strip reaches down by space as well, so it also fills the
                // corner past the end of the bottom strip.
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + space, child.getBottom() + (mode != 0 ? space : 0), paint);
            }
            if (mode != 0) {
                // The bottom strip spans only the child's width; its right corner is drawn by the
                // strip above.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + space, paint);
            }
        }
    }
}

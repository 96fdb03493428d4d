/*
 * SwipeRefreshLayout with only the two standard constructors, so it acts as the library view; the
 * attrs one lets layouts inflate it.
 */
package com.brarolia.wshypf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The pull-to-refresh container of the list screens.
 */
public class MySwipeRefresh extends SwipeRefreshLayout {

    public MySwipeRefresh(Context context) {
        super(context);
    }

    public MySwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

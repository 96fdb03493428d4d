package com.brarolia.wshypf.ui.widget;

import android.view.View;

/**
 * A tap on a {@link Banner} page; {@code position} is the image's index (from 0).
 */
public interface OnBannerClickListener {
    void onBannerClick(View view, int position);
}

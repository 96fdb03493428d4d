package com.brarolia.wshypf.common.adapter;

import android.content.Context;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.listener.DialogClickListener;

/**
 * A seller's own trends on the seller's page: the rows of {@link TrendAdapter} without the seller,
 * with the time and a share button.
 */
public class TrendListAdapter2 extends TrendAdapter {

    public TrendListAdapter2(Context context, DialogClickListener listener) {
        // Only the row layout differs; all binding is TrendAdapter's.
        super(context, listener, R.layout.item_user_trend);
    }
}

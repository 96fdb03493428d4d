package com.brarolia.wshypf.ui.widget.refresh.header;

import android.content.Context;

import com.scwang.smart.refresh.header.ClassicsHeader;

/**
 * Pull-to-refresh header of the trend lists (SmartRefreshLayout's classic header).
 */
public class TrendRefreshHeader extends ClassicsHeader {

    public TrendRefreshHeader(Context context) {
        super(context);
    }
}

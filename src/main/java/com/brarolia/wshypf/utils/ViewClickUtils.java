package com.brarolia.wshypf.utils;

import android.view.View;

import com.brarolia.wshypf.listener.DialogClickListener;

/**
 * Binds a view's clicks to a {@link DialogClickListener}, with the data given for that view.
 */
public class ViewClickUtils {

    public static void setOnClick(View view, DialogClickListener listener) {
        setOnClick(view, listener, null);
    }

    public static void setOnClick(View view, final DialogClickListener listener, final Object data) {
        // A null view is skipped. The data is fixed when the listener is bound and passed on every
        // click.
        if (view != null) {
            view.setOnClickListener(v -> listener.onClick(v, data));
        }
    }
}

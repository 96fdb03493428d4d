package com.brarolia.wshypf.utils;

import android.view.View;

import com.brarolia.wshypf.listener.DialogClickListener;

/**
 * Binds a view's clicks to a {@link DialogClickListener}, ignoring a second click within 500 ms.
 */
public class ViewClickUtils {

    private static final long INTERVAL = 500;

    public static void setOnClick(View view, DialogClickListener listener) {
        setOnClick(view, listener, null);
    }

    public static void setOnClick(View view, final DialogClickListener listener, final Object data) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            long last;

            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - last >= INTERVAL) {
                    last = now;
                    listener.onClick(v, data);
                }
            }
        });
    }
}

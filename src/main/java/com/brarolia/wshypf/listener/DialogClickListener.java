package com.brarolia.wshypf.listener;

import android.view.View;

/**
 * A click on a view or a dialog button, with the data bound to it.
 */
public interface DialogClickListener {
    /**
     * The listener casts data itself; the caller that binds it decides its type.
     */
    void onClick(View v, Object data);
}

package com.brarolia.wshypf.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.brarolia.wshypf.R;

/**
 * A small modal dialog with a spinner and a message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    /**
     * Kept so that a message set before onCreate is applied once the TextView exists.
     */
    private String message;
    private TextView messageTv;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        messageTv = findViewById(R.id.dialog_loading_tv);
        messageTv.setText(message);
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreate there is no view yet: the message is only stored, and onCreate applies
        // it.
        if (messageTv != null) {
            messageTv.setText(message);
        }
    }

    /** A loading dialog with the text {@code resId}, not yet shown. */
    public static LoadingDialog create(Context context, int resId, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(context.getString(resId));
        dialog.setCancelable(cancelable);
        return dialog;
    }
}

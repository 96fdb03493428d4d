/*
 * Shows a confirmation that cannot be cancelled. Its button is the only way out: it closes the
 * dialog and then posts 55 on RxBus with an empty payload.
 */
package com.brarolia.wshypf.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.rxbus.RxBus;

/**
 * "Complaint sent": its button posts RxBus 55, which closes the complaint screens.
 */
public class SuccessDialog extends Dialog {

    public SuccessDialog(Activity activity) {
        super(activity);
        // Back and outside touches are blocked, so the dialog cannot close without the post.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_success);
        findViewById(R.id.dialog_success_sure).setOnClickListener(v -> {
            dismiss();
            RxBus.getDefault().post(55, "");
        });
    }
}

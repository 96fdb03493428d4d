/*
 * Shows a full-width sheet at the bottom of the screen with camera, gallery and cancel choices,
 * and reports the choice over RxBus on the caller's code.
 */
package com.brarolia.wshypf.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.rxbus.RxBus;

/**
 * Asks where a photo comes from: posts 0 (camera) or 1 (gallery) on RxBus with its code.
 */
public class PhotoPickDialog extends Dialog {

    private final int busCode;

    public PhotoPickDialog(Activity activity, int busCode) {
        super(activity);
        this.busCode = busCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_pick);
        // The window sits at the bottom, as wide as the screen and as tall as its content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.dialog_photo_camera).setOnClickListener(v -> pick(0));
        findViewById(R.id.dialog_photo_gallery).setOnClickListener(v -> pick(1));
        findViewById(R.id.dialog_photo_cancel).setOnClickListener(v -> dismiss());
    }

    private void pick(int type) {
        // The dialog is closed before posting, so it is gone when subscribers react; 0 means
        // camera, 1 gallery, and cancel posts nothing.
        dismiss();
        RxBus.getDefault().post(busCode, type);
    }
}

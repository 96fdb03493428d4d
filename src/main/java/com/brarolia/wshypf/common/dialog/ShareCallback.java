/*
 * Turns the three outcomes of a share into feedback for the user: a completed share opens
 * ShareResultDialog, while an error or a cancel only shows a toast.
 */
package com.brarolia.wshypf.common.dialog;

import android.app.Activity;

import com.brarolia.wshypf.utils.ToastUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Answer of the share service for a share started from the share panel: tells the user how it went.
 */
public class ShareCallback implements PlatformActionListener {

    private final Activity activity;

    public ShareCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        // No dialog is attached to an activity that is already finishing.
        if (!activity.isFinishing()) {
            ShareResultDialog dialog = new ShareResultDialog(activity);
            // prepare builds the content and must run before show.
            dialog.prepare();
            dialog.show();
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        ToastUtils.show("分享失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        ToastUtils.show("分享已取消");
    }
}

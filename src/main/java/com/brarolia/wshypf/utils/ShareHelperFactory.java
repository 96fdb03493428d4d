package com.brarolia.wshypf.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.bean.ShareInfoBean;
import com.brarolia.wshypf.common.dialog.ShareCallback;
import com.brarolia.wshypf.rxbus.RxBus;

/**
 * The share panel (WeChat, Moments, QQ, QZone) and the screen's {@link ShareConfig}.
 */
public class ShareHelperFactory {

    public static ShareConfig create(Activity activity) {
        return new ShareConfig(activity);
    }

    /**
     * Opens the panel. A target whose code is not 0 is posted on RxBus with that code (the screen
     * shares by itself); a target with code 0 is shared through {@code config}.
     */
    public static void showShare(Activity activity, final ShareCallback callback, final ShareConfig config, final ShareInfoBean bean,
                                 int wxCode, int wxCircleCode, int qqCode, int qzoneCode) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_share);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These three arrays run in parallel: index i is one button, its platform name and its bus
        // code. Keep them the same length and order.
        int[] ids = {R.id.share_wx_tv, R.id.share_wx_circle_tv, R.id.share_qq_tv, R.id.share_qzone_tv};
        final String[] platforms = {"Wechat", "WechatMoments", "QQ", "QZone"};
        final int[] codes = {wxCode, wxCircleCode, qqCode, qzoneCode};
        for (int i = 0; i < ids.length; i++) {
            // The lambda needs a final copy of i.
            final int target = i;
            dialog.findViewById(ids[i]).setOnClickListener(v -> {
                // The panel is dismissed first, whichever path the click takes.
                dialog.dismiss();
                if (codes[target] != 0) {
                    // The bus carries only an empty string; the subscribed screen builds the share
                    // itself.
                    RxBus.getDefault().post(codes[target], "");
                } else {
                    config.send(platforms[target], bean, callback);
                }
            });
        }
        dialog.findViewById(R.id.share_cancel_tv).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}

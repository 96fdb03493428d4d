/*
 * Looks up the platform named by setPlatform in ShareSDK, so setPlatform must be called before
 * authorize. It attaches a listener that forwards the three ShareSDK outcomes to the
 * ShareLoginListener, then starts the platform's authorize.
 */
package com.brarolia.wshypf.share;

import android.app.Activity;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Signs in with a ShareSDK platform (e.g. Wechat.NAME) and hands the answer to its listener; the
 * platform's values (nickname, icon, unionid...) are then in {@code Platform.getDb()}.
 */
public class ShareLoginHelper {

    private String platformName;
    private ShareLoginListener listener;

    public void setPlatform(String platformName) {
        this.platformName = platformName;
    }

    public void setListener(ShareLoginListener listener) {
        this.listener = listener;
    }

    public void authorize(Activity activity) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // An unknown name yields null here; it is reported as onError and no sign-in starts.
        if (platform == null) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        // The listener field is read when each callback fires, so a later setListener changes who
        // receives the answer. The boolean results of the listener are ignored.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> result) {
                if (listener != null) {
                    // Passes the platform's own name together with ShareSDK's result map.
                    listener.onComplete(p.getName(), result);
                }
            }

            @Override
            public void onError(Platform p, int action, Throwable error) {
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onCancel(Platform p, int action) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        platform.authorize();
    }
}

package com.brarolia.wshypf.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.brarolia.wshypf.bean.ShareInfoBean;
import com.brarolia.wshypf.common.dialog.ShareCallback;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares for one screen through the share service (Mob ShareSDK).
 */
public class ShareConfig {

    private final Activity activity;

    public ShareConfig(Activity activity) {
        this.activity = activity;
    }

    /** Opens the share panel for a web page; the chosen platform gets title, text, link and picture. */
    public void share(String title, String intro, String url, Bitmap bitmap, String id) {
        ShareInfoBean bean = new ShareInfoBean();
        bean.share_title = title;
        bean.share_intr = intro;
        bean.share_url = url;
        bean.share_bitmap = bitmap;
        bean.trendId = id;
        // All four codes are 0, so every panel target comes back to send() rather than to the bus.
        ShareHelperFactory.showShare(activity, new ShareCallback(activity), this, bean, 0, 0, 0, 0);
    }

    /** Sends the page to one platform ("Wechat", "WechatMoments", "QQ", "QZone"). */
    void send(String platformName, ShareInfoBean bean, ShareCallback callback) {
        Platform.ShareParams params = new Platform.ShareParams();
        // The web-page share type makes the platform build a link card from the title, text, URL
        // and image below.
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(bean.share_title);
        params.setText(bean.share_intr);
        params.setUrl(bean.share_url);
        // The image is passed as a bitmap, not a path; a null bitmap is handed on unchanged.
        params.setImageData(bean.share_bitmap);
        Platform platform = ShareSDK.getPlatform(platformName);
        // The listener is set before share() so that no result from this share is missed.
        platform.setPlatformActionListener(callback);
        platform.share(params);
    }
}

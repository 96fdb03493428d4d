package com.brarolia.wshypf.common.dialog;

import android.app.Activity;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.bean.HeadBean;
import com.brarolia.wshypf.common.base.BaseView;
import com.brarolia.wshypf.presenter.BasePresenter;
import com.brarolia.wshypf.utils.ToastUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a picture (Base64) as a head image ("user/uploadHead") behind a loading dialog, and tells
 * how it went. {@code userId} names the shop it was picked on; the server takes the logged-in user.
 */
public class HeadUploadTask implements BaseView {

    private final Activity activity;
    private final boolean cancelable;
    private final String image;
    private LoadingDialog dialog;

    public HeadUploadTask(Activity activity, boolean cancelable, String userId, String image) {
        this.activity = activity;
        this.cancelable = cancelable;
        this.image = image;
    }

    public void start() {
        new Upload(this).send(image);
    }

    @Override
    public void showLoading(String tag) {
        dialog = LoadingDialog.create(activity, R.string.loading_hint, cancelable);
        dialog.show();
    }

    @Override
    public void onSuccess(String tag, Object data) {
        ToastUtils.show("上传成功");
    }

    @Override
    public void onError(String tag, String code, String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void hideLoading(String tag) {
        if (dialog != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    private static class Upload extends BasePresenter {
        Upload(BaseView view) {
            super("HeadUploadTask", view);
        }

        void send(String image) {
            Map<String, Object> params = new HashMap<>();
            params.put("file", image);
            call("user/uploadHead", params, new TypeReference<HeadBean>() {
            });
        }
    }
}

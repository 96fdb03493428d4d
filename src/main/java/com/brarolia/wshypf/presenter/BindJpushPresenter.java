/*
 * Sends this device's push registration id to user/bindJpush through BasePresenter.call,
 * preferring the id saved in preferences over asking JPush.
 */
package com.brarolia.wshypf.presenter;

import android.text.TextUtils;

import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.common.base.BaseView;
import com.brarolia.wshypf.utils.SpUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * Binds this device's push registration id (saved by JpushReceiver, else asked of JPush) to the
 * logged-in user.
 */
public class BindJpushPresenter extends BasePresenter {

    public BindJpushPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void bindJpush() {
        Map<String, Object> params = new HashMap<>();
        String id = SpUtils.get("KEY_JPUSH_ID", "");
        // When nothing is saved under KEY_JPUSH_ID, the lookup yields its default "" and JPush is
        // asked for the id instead; whatever it returns is sent unchecked.
        if (TextUtils.isEmpty(id)) {
            id = JPushInterface.getRegistrationID(AMTApplication.getContext());
        }
        params.put("jpush_id", id);
        call("user/bindJpush", params, new TypeReference<Object>() {
        });
    }
}

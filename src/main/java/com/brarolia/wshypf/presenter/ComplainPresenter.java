/*
 * Submits a complaint: the text fields plus each photo, encoded by UploadHeadPresenter.encode
 * under its own key, go in one map to complain/submit.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a complaint about a user, with its photos (file1..file3, base64) if any.
 */
public class ComplainPresenter extends BasePresenter {

    public ComplainPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void submit(Map<String, File> files, Map<String, String> fields) {
        // A copy, so the photos are not added to the caller's map.
        Map<String, Object> params = new HashMap<String, Object>(fields);
        if (files != null) {
            try {
                for (Map.Entry<String, File> e : files.entrySet()) {
                    params.put(e.getKey(), UploadHeadPresenter.encode(e.getValue()));
                }
            } catch (IOException e) {
                // A photo that can't be read reports code -1 and sends nothing; loading was never
                // shown, so no hideLoading follows.
                view.onError(tag, "-1", "图片读取失败");
                return;
            }
        }
        call("complain/submit", params, new TypeReference<String>() {
        });
    }
}

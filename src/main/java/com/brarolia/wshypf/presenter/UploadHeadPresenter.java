package com.brarolia.wshypf.presenter;

import android.util.Base64;

import com.brarolia.wshypf.bean.HeadBean;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads an avatar image (base64 in the JSON body) as the user's ("user") or the shop's ("shop") avatar; the
 * answer is a {@link HeadBean} with its URL.
 */
public class UploadHeadPresenter extends BasePresenter {

    public UploadHeadPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void upload(File file, String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        try {
            // encode reads the whole file into memory first. If reading fails, the view gets code
            // "-1" and no request is sent.
            params.put("file", encode(file));
        } catch (IOException e) {
            view.onError(tag, "-1", "图片读取失败");
            return;
        }
        call("user/uploadHead", params, new TypeReference<HeadBean>() {
        });
    }

    /** The file's bytes as base64 (how images travel in the JSON body). */
    static String encode(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // Copies the file in 8 KB chunks until read reports the end.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
        }
        // NO_WRAP keeps the base64 on one line, without the line breaks the default flags insert.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }
}

package com.brarolia.wshypf.pay;

import android.app.Activity;

import com.brarolia.wshypf.http.HttpHelper;
import com.brarolia.wshypf.rxbus.RxBus;

import java.util.Map;

/**
 * WeChat pay of an order the server prepared (JSON: appid, partnerid, prepayid, package, noncestr,
 * timestamp, sign). There is no WeChat pay service in this build: the answer is posted on RxBus
 * 154 as WeChat's errCode, {@link #answer} (unpaid: -2, cancelled) unless a test sets it; an order
 * without a prepayid answers -1.
 */
public class WxPayHelper {

    public static final int RXBUS_CODE = 154;
    /** The errCode the stand-in pay answers (0 paid, -1 failed, -2 cancelled); tests may set it. */
    public static int answer = -2;

    private final Activity activity;

    public WxPayHelper(Activity activity) {
        this.activity = activity;
    }

    public void subWXPayInfo(String json) {
        int errCode;
        try {
            // Bad JSON, a null json, or a JSON null (order is then null) all throw and end in -1.
            Map<?, ?> order = HttpHelper.mapper().readValue(json, Map.class);
            // Only the presence of prepayid is checked; an empty prepayid still gets answer.
            errCode = order.get("prepayid") == null ? -1 : answer;
        } catch (Exception e) {
            errCode = -1;
        }
        // Exactly one errCode is posted per call, on success or failure.
        RxBus.getDefault().post(RXBUS_CODE, errCode);
    }
}

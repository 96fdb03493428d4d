package com.brarolia.wshypf.pay;

import android.app.Activity;

import com.brarolia.wshypf.rxbus.RxBus;

/**
 * Alipay of a signed order string. There is no Alipay service in this build: the resultStatus
 * posted on {@code busCode} is {@link #answer} (unpaid: "6001", cancelled) unless a test sets it;
 * an empty order answers "4000" (failed).
 */
public class AliPayHelper {

    /** The resultStatus the stand-in pay answers ("9000" paid, "8000" pending, "6001" cancelled, "4000" failed). */
    public static String answer = "6001";

    public static void pay(Activity activity, String orderInfo, int busCode) {
        // Null and empty orders both post "4000"; any other order posts answer unchanged, so a
        // test can force any resultStatus.
        RxBus.getDefault().post(busCode, orderInfo == null || orderInfo.isEmpty() ? "4000" : answer);
    }
}

package com.brarolia.wshypf.listener;

/**
 * Callbacks of the screens that show server pages and payments.
 */
public interface WebListener {
    void onBegin(String tag);

    /**
     * Amount and kind arrive as strings; parse money before any arithmetic.
     */
    void onPayResult(String payResult, String money, String vipType);

    void onError(String errorCode);

    void onSuccess(String tag, Object data);
}

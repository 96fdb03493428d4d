package com.brarolia.wshypf.common.base;

/**
 * What a presenter reports back to its screen; {@code tag} names the presenter's request.
 */
public interface BaseView {
    void showLoading(String tag);

    void onSuccess(String tag, Object data);

    /**
     * The dialogs here toast msg as it comes, so it should be readable text.
     */
    void onError(String tag, String code, String msg);

    void hideLoading(String tag);
}

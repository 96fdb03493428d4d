package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.common.base.BaseView;

/**
 * Reports a finished share of a trend. OneKeyShareActivity creates it but never starts a request.
 */
public class TrendSharePresenter extends BasePresenter {

    public TrendSharePresenter(String tag, BaseView view) {
        super(tag, view);
    }
}

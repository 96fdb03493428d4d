/*
 * Asks "vip/quanyi" for the benefits with an empty parameter map. The TypeReference given to
 * BasePresenter's call makes the answer a List of VipQuanYi, and the tag passed to the constructor
 * goes to BasePresenter.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.VipQuanYi;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;

/**
 * The list of membership benefits.
 */
public class VipQuanYiListPresenter extends BasePresenter {

    public VipQuanYiListPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void getData() {
        call("vip/quanyi", new HashMap<>(), new TypeReference<List<VipQuanYi>>() {
        });
    }
}

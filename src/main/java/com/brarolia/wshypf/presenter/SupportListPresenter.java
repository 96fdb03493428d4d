/*
 * Fetches the service promises from support/list with no parameters; BasePresenter.call parses the
 * answer as a list of SupportBean and reports it, or the error, to the view.
 */
package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.SupportBean;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;

/**
 * Fetches the service promises' texts ({@code List<SupportBean>}).
 */
public class SupportListPresenter extends BasePresenter {

    public SupportListPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void request() {
        call("support/list", new HashMap<String, Object>(), new TypeReference<List<SupportBean>>() {
        });
    }
}

package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves profile fields (nickname, tel, wx, qq, sign, or the merchant_* ones); the answer is the updated user.
 */
public class EditUserInfoPresenter extends BasePresenter {

    public EditUserInfoPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    public void save(Map<String, String> fields) {
        // Only the keys in fields are sent, so a partial map edits just those.
        call("user/edit", new HashMap<String, Object>(fields), new TypeReference<UserInfo>() {
        });
    }
}

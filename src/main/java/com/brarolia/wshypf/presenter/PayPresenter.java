package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.common.base.BaseView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * A paid order: {@link #order} asks the server for one (data: order_no and the pay_info the pay app
 * takes); {@link #paid} tells the server the pay app answered paid (data: the user, now a member).
 */
public class PayPresenter extends BasePresenter {

    public PayPresenter(String tag, BaseView view) {
        super(tag, view);
    }

    /** {@code payWay} 1 WeChat, 2 Alipay; {@code type} the caller's kind of order (2 membership). */
    public void order(String money, String name, int type, int payWay) {
        Map<String, Object> params = new HashMap<>();
        params.put("money", money);
        params.put("name", name);
        // type and payWay go as numbers; money stays a string, so its digits reach the server
        // unchanged.
        params.put("type", type);
        params.put("pay_way", payWay);
        // Values arrive as strings: read order_no and pay_info from this map.
        call("pay/order", params, new TypeReference<Map<String, String>>() {
        });
    }

    public void paid(String orderNo) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_no", orderNo);
        // Only the order number goes up; no amount or pay result is sent.
        call("pay/notify", params, new TypeReference<UserInfo>() {
        });
    }
}

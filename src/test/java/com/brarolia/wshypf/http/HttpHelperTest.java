/*
 * Checks what a presenter's call reports to its view for three server answers: an expired token,
 * an unknown path and a success. Each request drives the anonymous BaseView, which appends to
 * events. The test then waits for exactly three entries in order: loading shown, the result or
 * error, and loading hidden. setUp points the app at the stub server and stores an empty token
 * before each test.
 */
package com.brarolia.wshypf.http;

import com.brarolia.wshypf.TestSupport;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.common.base.BaseView;
import com.brarolia.wshypf.presenter.BasePresenter;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.utils.SpUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private final List<Object> events = new ArrayList<>();
    private final BaseView view = new BaseView() {
        public void showLoading(String tag) { events.add("show:" + tag); }
        public void onSuccess(String tag, Object data) { events.add(data); }
        public void onError(String tag, String code, String msg) { events.add("error:" + code + ":" + msg); }
        public void hideLoading(String tag) { events.add("hide:" + tag); }
    };

    /**
     * The presenter gets tag "t" and starts the call from its instance initializer. Within 5 s the
     * list must hold three entries, with show first and hide last, which leaves the outcome at
     * index 1 for the tests to check.
     */
    private <T> void request(String path, Map<String, Object> params, TypeReference<T> type) {
        new BasePresenter("t", view) {
            { call(path, params, type); }
        };
        assertTrue(TestSupport.idleUntil(() -> events.size() == 3, 5000));
        assertEquals("show:t", events.get(0));
        assertEquals("hide:t", events.get(2));
    }

    @Before
    public void setUp() {
        TestSupport.server();
        // With this empty token user/info answers with code -2; successReachesOnSuccessTyped
        // replaces it by logging in.
        SpUtils.put("KEY_TOKEN", "");
    }

    @Test
    public void expiredTokenReachesOnErrorAndPostsBus4() {
        List<String> bus = new ArrayList<>();
        Object expired = new Object() {
            @RxSubscribe(code = 4)
            public void tokenFailed(String msg) { bus.add(msg); }
        };
        // The subscriber is registered only around the request, so the code 4 subscriber records
        // the expired-login message and nothing else.
        RxBus.getDefault().register(expired);
        request("user/info", new HashMap<>(), new TypeReference<UserInfo>() { });
        RxBus.getDefault().unregister(expired);
        assertEquals("error:-2:登录已失效，请重新登录", events.get(1));
        assertEquals(List.of("登录已失效，请重新登录"), bus);
    }

    @Test
    public void unknownPathGivesItsCodeAndMessage() {
        request("no/such/path", new HashMap<>(), new TypeReference<Object>() { });
        assertEquals("error:404:no such request", events.get(1));
    }

    @Test
    public void successReachesOnSuccessTyped() {
        TestSupport.loginAs("13800000001");
        request("user/info", new HashMap<>(), new TypeReference<UserInfo>() { });
        assertEquals("13800000001", ((UserInfo) events.get(1)).getMobile());
    }
}

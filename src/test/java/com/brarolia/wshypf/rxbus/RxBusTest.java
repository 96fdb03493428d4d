/*
 * Checks that RxBus delivers a post only to methods whose code and parameter type both match.
 * Subscribers marked MAIN run at the next main-looper idle rather than inside post, and after
 * unregister nothing more arrives.
 */
package com.brarolia.wshypf.rxbus;

import com.brarolia.wshypf.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

    static class Receiver {
        final List<String> got = new ArrayList<>();

        @RxSubscribe(code = 59, observeOnThread = EventThread.MAIN)
        public void text(String s) {
            got.add("text:" + s);
        }

        /**
         * This method is package-private and takes ArrayList<?>, yet it still receives the list
         * post, so dispatch does not require public methods.
         */
        @RxSubscribe(code = 59, observeOnThread = EventThread.MAIN)
        void list(ArrayList<?> list) {
            got.add("list:" + list.size());
        }

        @RxSubscribe(code = 60, observeOnThread = EventThread.MAIN)
        public void number(int i) {
            got.add("int:" + i);
        }
    }

    @Test
    public void dispatchesByCodeAndParameterTypeOnTheMainThread() {
        Receiver receiver = new Receiver();
        RxBus.getDefault().register(receiver);
        RxBus.getDefault().post(59, "a");
        RxBus.getDefault().post(59, new ArrayList<>(List.of(1, 2)));
        RxBus.getDefault().post(60, 1);
        // These two posts match no subscriber: code 61 has none, and a String does not fit
        // number(int), while the boxed 1 above does.
        RxBus.getDefault().post(61, "other code");
        RxBus.getDefault().post(60, "wrong type");
        // Nothing has arrived yet, because MAIN delivery waits for the looper.
        assertEquals(0, receiver.got.size());
        TestSupport.idle();
        assertEquals(List.of("text:a", "list:2", "int:1"), receiver.got);

        RxBus.getDefault().unregister(receiver);
        RxBus.getDefault().post(59, "after");
        TestSupport.idle();
        // The count is still three after idling, so the post made after unregister reached
        // nothing.
        assertEquals(3, receiver.got.size());
    }
}

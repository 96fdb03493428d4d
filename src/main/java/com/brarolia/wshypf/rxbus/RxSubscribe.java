package com.brarolia.wshypf.rxbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-parameter method as the receiver of the events posted with {@link #code()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RxSubscribe {
    /**
     * This is compared with the code passed to RxBus.post.
     */
    int code();

    /**
     * By default, events arrive on the scheduler from BaseBus.main().
     */
    EventThread observeOnThread() default EventThread.MAIN;
}

package com.brarolia.wshypf.rxbus;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Settings of the bus: the scheduler of {@link EventThread#MAIN} and an optional logger.
 */
public class BaseBus {
    static Scheduler mainScheduler;
    static Logger logger;

    /**
     * This only affects subscribers registered afterwards, because RxBus picks a method's
     * scheduler when it is registered.
     */
    public static void config(Scheduler main, Logger log) {
        mainScheduler = main;
        logger = log;
    }

    /**
     * Falls back to the Android main thread if config was never called or was given null.
     */
    static Scheduler main() {
        return mainScheduler != null ? mainScheduler : AndroidSchedulers.mainThread();
    }
}

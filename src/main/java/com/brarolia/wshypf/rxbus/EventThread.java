package com.brarolia.wshypf.rxbus;

/**
 * Thread on which an {@link RxSubscribe} method receives its events.
 */
public enum EventThread {
    /**
     * CURRENT delivers on the posting thread. MAIN delivers on BaseBus.main().
     */
    MAIN, IO, NEW_THREAD, CURRENT
}

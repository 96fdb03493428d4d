package com.brarolia.wshypf.rxbus;

/**
 * Where the bus writes what it does; {@link RxLogger} sends it to Orhanobut Logger.
 */
public interface Logger {
    void verbose(String message, Object... args);

    void debug(Object object);

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warning(String message, Object... args);

    void error(String message, Object... args);

    /**
     * RxBus calls only this method, with the message "RxBus", when a subscriber fails.
     */
    void error(Throwable t, String message, Object... args);
}

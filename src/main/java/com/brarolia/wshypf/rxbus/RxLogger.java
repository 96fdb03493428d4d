/*
 * Routes each call of the rxbus Logger interface straight to the matching static method of the
 * orhanobut Logger library, keeping no state and adding no filtering or formatting of its own.
 */
package com.brarolia.wshypf.rxbus;

public class RxLogger implements Logger {

    @Override
    public void debug(Object object) {
        // The Object overload passes the value itself instead of a format string, so the library
        // renders the object.
        com.orhanobut.logger.Logger.d(object);
    }

    @Override
    public void debug(String message, Object... args) {
        com.orhanobut.logger.Logger.d(message, args);
    }

    @Override
    public void error(String message, Object... args) {
        com.orhanobut.logger.Logger.e(message, args);
    }

    @Override
    public void error(Throwable t, String message, Object... args) {
        com.orhanobut.logger.Logger.e(t, message, args);
    }

    @Override
    public void info(String message, Object... args) {
        com.orhanobut.logger.Logger.i(message, args);
    }

    @Override
    public void verbose(String message, Object... args) {
        com.orhanobut.logger.Logger.v(message, args);
    }

    @Override
    public void warning(String message, Object... args) {
        com.orhanobut.logger.Logger.w(message, args);
    }
}

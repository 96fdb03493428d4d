/*
 * Keeps one shared bus whose events are (code, payload) pairs pushed through a serialized
 * PublishSubject. register scans a target's class and superclasses for annotated one-parameter
 * methods and gives each method its own filtered subscription; all of a target's subscriptions sit
 * in one CompositeDisposable, which unregister disposes. Events are not stored, so a target
 * registered after a post never sees that post.
 */
package com.brarolia.wshypf.rxbus;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus: {@link #post(int, Object)} reaches every registered {@link RxSubscribe} method whose
 * code matches and whose parameter type accepts the event.
 */
public class RxBus {

    /**
     * volatile so the double-checked lookup in getDefault never sees a half-built bus.
     */
    private static volatile RxBus instance;

    /**
     * toSerialized lets post be called from several threads at once; each event is an array
     * {Integer code, payload}.
     */
    private final Subject<Object[]> subject = PublishSubject.<Object[]>create().toSerialized();
    private final Map<Object, CompositeDisposable> subscribers = new ConcurrentHashMap<>();

    public static RxBus getDefault() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void register(final Object target) {
        // A target already present is skipped, so registering twice does not deliver each event
        // twice; keys compare by equals/hashCode.
        if (target == null || subscribers.containsKey(target)) {
            return;
        }
        CompositeDisposable disposables = new CompositeDisposable();
        // Walks up to but not including Object, so annotated methods declared in base classes are
        // found too.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (final Method method : c.getDeclaredMethods()) {
                final RxSubscribe subscribe = method.getAnnotation(RxSubscribe.class);
                if (subscribe == null || method.getParameterTypes().length != 1) {
                    continue;
                }
                // Lets private and package-private subscriber methods be invoked.
                method.setAccessible(true);
                // A primitive parameter such as int is boxed to Integer, because Class.isInstance
                // on a primitive class is false for every object.
                final Class<?> type = box(method.getParameterTypes()[0]);
                // Example: post(7, "x") reaches a @RxSubscribe(code = 7) method taking String but
                // not one taking Integer; a null payload passes the type test of every method with
                // that code.
                disposables.add(subject
                        .filter(e -> (Integer) e[0] == subscribe.code() && (e[1] == null || type.isInstance(e[1])))
                        .observeOn(scheduler(subscribe.observeOnThread()))
                        .subscribe(e -> invoke(target, method, e[1]), t -> log(t)));
            }
        }
        subscribers.put(target, disposables);
    }

    public void unregister(Object target) {
        CompositeDisposable disposables = target == null ? null : subscribers.remove(target);
        if (disposables != null) {
            disposables.dispose();
        }
    }

    public void post(int code, Object event) {
        subject.onNext(new Object[]{code, event});
    }

    private void invoke(Object target, Method method, Object event) {
        // A throwing subscriber is only logged, so its subscription keeps running; an exception
        // escaping the consumer would end it.
        try {
            method.invoke(target, event);
        } catch (Exception e) {
            log(e);
        }
    }

    private static void log(Throwable t) {
        if (BaseBus.logger != null) {
            BaseBus.logger.error(t, "RxBus");
        } else {
            t.printStackTrace();
        }
    }

    private static Scheduler scheduler(EventThread thread) {
        switch (thread) {
            case IO:
                return Schedulers.io();
            case NEW_THREAD:
                return Schedulers.newThread();
            case CURRENT:
                // trampoline runs the method on the thread that called post.
                return Schedulers.trampoline();
            default:
                // MAIN uses BaseBus.main(), which is the configured scheduler or the Android main
                // thread.
                return BaseBus.main();
        }
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        return Object.class;
    }
}

/*
 * Publishes each activity lifecycle step into a BehaviorSubject, so that Rx streams can be cut off
 * at a chosen event. Subclasses apply bindUntilEvent or bindToLifecycle to their streams. Creation
 * events are sent before the next steps run, and teardown events are sent before the super call.
 */
package com.brarolia.wshypf.common.base;

import android.os.Bundle;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * A {@link BaseActivity} whose Rx streams can be bound to its lifecycle.
 */
public abstract class BaseActivity2 extends BaseActivity implements LifecycleProvider<ActivityEvent> {

    /**
     * A BehaviorSubject replays the latest event to late subscribers, so a stream bound
     * mid-lifecycle still knows the current state.
     */
    private final BehaviorSubject<ActivityEvent> lifecycle = BehaviorSubject.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // CREATE is sent before super.onCreate because BaseActivity.onCreate runs initView and
        // initData, and streams started there must already see CREATE.
        lifecycle.onNext(ActivityEvent.CREATE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // START and RESUME come after super. PAUSE, STOP and DESTROY come before super, so bound
        // streams end before the activity tears down.
        lifecycle.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        lifecycle.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public final Observable<ActivityEvent> lifecycle() {
        // hide() hands out a read-only view, so callers cannot push events.
        return lifecycle.hide();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycle, event);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // Ends the stream at the event that matches its start: one subscribed after START ends at
        // STOP, and one subscribed after RESUME ends at PAUSE.
        return RxLifecycleAndroid.bindActivity(lifecycle);
    }
}

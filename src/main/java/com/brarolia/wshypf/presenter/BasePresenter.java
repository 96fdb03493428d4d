package com.brarolia.wshypf.presenter;

import com.brarolia.wshypf.common.base.BaseView;
import com.brarolia.wshypf.http.ApiException;
import com.brarolia.wshypf.http.HttpHelper;
import com.brarolia.wshypf.http.RxHttpTransformer;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * Base of every presenter: {@link #call} sends one request and reports it to the view as
 * showLoading(tag) → onSuccess(tag, data) | onError(tag, code, msg) → hideLoading(tag), on the main thread.
 */
public class BasePresenter {
    protected String tag;
    protected BaseView view;
    private final CompositeDisposable requests = new CompositeDisposable();

    public BasePresenter(String tag, BaseView view) {
        this.tag = tag;
        this.view = view;
    }

    /** A success without data (see HttpHelper) reaches {@code onSuccess(tag, null)}. */
    protected <T> void call(String path, Map<String, Object> params, TypeReference<T> type) {
        // Shown before subscribing, so even an immediate failure sees showLoading before
        // hideLoading.
        view.showLoading(tag);
        DisposableObserver<T> observer = new DisposableObserver<T>() {
            // Set by onNext so onComplete sends onSuccess(null) only when no data came.
            private boolean delivered;

            @Override
            public void onNext(T data) {
                delivered = true;
                view.onSuccess(tag, data);
            }

            @Override
            public void onError(Throwable e) {
                // Drops the finished observer from the set without disposing it, so requests does
                // not grow.
                requests.delete(this);
                if (e instanceof ApiException) {
                    view.onError(tag, ((ApiException) e).getCode(), ((ApiException) e).getMsg());
                } else {
                    // Network and parse errors get code "-1"; a null message becomes "null".
                    view.onError(tag, "-1", String.valueOf(e.getMessage()));
                }
                view.hideLoading(tag);
            }

            @Override
            public void onComplete() {
                requests.delete(this);
                if (!delivered) {
                    view.onSuccess(tag, null);
                }
                view.hideLoading(tag);
            }
        };
        // Added before subscribe, so cancel() right after call still stops it.
        requests.add(observer);
        HttpHelper.post(path, params, type).compose(new RxHttpTransformer<T>()).subscribe(observer);
    }

    /**
     * Collects the trend into the folder ("" = the user's default folder), or un-collects it when it
     * is already collected; the data is the trend's new is_favorites (1 or 0).
     */
    public void request(String trendId, String folderId) {
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("trend_id", trendId);
        params.put("folder_id", folderId);
        call("collect/toggle", params, new TypeReference<Integer>() {
        });
    }

    /** Drops every pending request of this presenter (no callback follows). */
    public void cancel() {
        // hideLoading is not called either; the view resets its own loading state.
        requests.clear();
    }
}

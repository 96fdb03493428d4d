package com.brarolia.wshypf.ui.rxbinding2.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A TextView's text as a stream: the current text on subscription, then every change (watched
 * from the main thread until disposed).
 */
public class RxTextView {

    public static Observable<CharSequence> textChanges(final TextView view) {
        return Observable.<CharSequence>create(emitter -> {
            final TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    emitter.onNext(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            view.addTextChangedListener(watcher);
            emitter.setCancellable(() -> view.removeTextChangedListener(watcher));
            emitter.onNext(view.getText().toString());
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}

package com.brarolia.wshypf.trend.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brarolia.wshypf.common.base.BaseView;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.utils.ToastUtils;

/**
 * Base of the trend tab fragments: inflates getLayoutId(), then calls initViews, initData and
 * initListener. The first resume while shown calls onVisible(), later resumes onResumeLoad();
 * hiding and showing call onInvisible()/onVisible().
 */
public abstract class BaseFragment extends Fragment implements BaseView, DialogClickListener {

    /** Whether the fragment is shown (kept by the subclass's hooks). */
    protected boolean isVisable;
    /** Set by a subclass that wants the next onResumeLoad() to reload. */
    protected boolean isOnresume;
    /**
     * This is cleared only by a resume while the fragment is shown. A fragment first resumed
     * hidden still gets onVisible on a later resume.
     */
    private boolean firstResume = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here, because the fragment manager attaches it.
        View view = inflater.inflate(getLayoutId(), container, false);
        // Order matters: views are found before data is set, and data is set before listeners are
        // added.
        initViews(view, savedInstanceState);
        initData();
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment does nothing on resume. It gets onVisible from onHiddenChanged when
        // shown.
        if (isHidden()) {
            return;
        }
        if (firstResume) {
            firstResume = false;
            onVisible();
        } else {
            onResumeLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This fires only on show and hide transactions, not on pause or resume.
        if (hidden) {
            onInvisible();
        } else {
            onVisible();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view, Bundle savedInstanceState);

    protected void initData() {
    }

    protected void initListener() {
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    protected void onResumeLoad() {
    }

    /**
     * The BaseView and click callbacks below do nothing by default. Subclasses override what they
     * need.
     */
    @Override
    public void onClick(View v, Object data) {
    }

    @Override
    public void showLoading(String tag) {
    }

    @Override
    public void onSuccess(String tag, Object data) {
    }

    @Override
    public void onError(String tag, String code, String msg) {
    }

    @Override
    public void hideLoading(String tag) {
    }

    /** A confirm dialog whose right button posts {@code data} on RxBus {@code code}; style 0 plain, else red. */
    public void showConfirmDialog(int code, String msg, String left, String right, String data, boolean cancelable, int style) {
        // Call this only while attached, because getActivity() is null otherwise.
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), code, msg, left, right, cancelable);
        dialog.setData(data);
        dialog.setStyle(style);
        dialog.show();
    }

    public void showToast(String text) {
        ToastUtils.show(text);
    }
}

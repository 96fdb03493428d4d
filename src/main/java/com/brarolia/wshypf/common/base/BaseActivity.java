package com.brarolia.wshypf.common.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.common.dialog.LoadingDialog;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.utils.AppManager;

/**
 * Base of every screen: sets the layout, then calls initView, initData and initListener in that
 * order. Clicks bound through ViewClickUtils arrive in {@link #onClick(View, Object)}; presenter
 * results arrive through {@link BaseView}.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView, DialogClickListener {

    private LoadingDialog loadingDialog;
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy; a subclass overriding either must call super
        // or the AppManager list goes stale.
        AppManager.getInstance().addActivity(this);
        // Views exist before initView, data loads after views, and listeners come last so they can
        // use both.
        setContentView(getLayoutId());
        initView(savedInstanceState);
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes, so the dialog does not outlive its window.
        dismissLoadingDialog();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected int getTitleMode() {
        return 0;
    }

    public void initView(Bundle savedInstanceState) {
    }

    public void initData() {
    }

    public void initListener() {
    }

    /**
     * Subclasses override this for clicks bound through ViewClickUtils; by default nothing
     * happens.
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

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** A short message to the user (a toast). */
    public void showMessage(String msg) {
        showToast(msg);
    }

    public void showLoadingDialog(int resId, boolean cancelable) {
        // A finishing activity can no longer show a dialog window, so the call is skipped.
        if (isFinishing()) {
            return;
        }
        // One loading dialog per screen, reused; message and cancelable are set again on each
        // call.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(getString(resId));
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A question whose right button posts {@code data} on RxBus {@code busCode} (see ConfirmDialog);
     * {@code style} as in ConfirmDialog.setStyle. One at a time: a call while one shows is dropped.
     */
    public void showConfirmDialog(int busCode, String title, String left, String right, Object data, boolean cancelable, int style) {
        // A new dialog is built for each question, so codes, texts and data never carry over.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new ConfirmDialog(this, busCode, title, left, right, cancelable);
            confirmDialog.setData(data);
            confirmDialog.setStyle(style);
            confirmDialog.show();
        }
    }
}

/*
 * Collects a WeChat id and a phone number, checks them and sends them through ApplyPresenter,
 * which reports back through showLoading, hideLoading, onSuccess and onError. initView finds the
 * views, registers with RxBus and shows the WeChat id stored under KEY_WX_SERVICE. initData then
 * builds the presenter with this screen's tag, and initListener wires the clicks and the
 * clear-icon watchers. Tapping the copy label copies that stored id and opens a confirm dialog
 * with bus code 26, the code copyWX subscribes to. The RxBus registration made in initView is
 * undone in onDestroy.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.presenter.ApplyPresenter;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.common.dialog.ConfirmDialog;
import com.brarolia.wshypf.utils.AppUtils;
import com.brarolia.wshypf.utils.ClipboardUtils;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.widget.PublicTitle;

public class ApplyGoodsActivity extends BaseActivity2 {

    ApplyPresenter presenter;

    PublicTitle titleBar;
    TextView tvWxContent;
    TextView tvWxCopy;
    RelativeLayout rlWx;
    EditText etWx;
    EditText etPhone;
    ImageView ivCheckService;
    TextView tvServiceHint;
    TextView tvSubmit;
    ImageView ivPhoneClear;
    ImageView ivWxClear;

    /**
     * Passed to the presenter and compared in onSuccess and onError, so only results for this
     * request react here.
     */
    String tag = "ApplyGoodsPresenter";
    /**
     * Starts true, so the terms box begins ticked. The check_service click flips it, and
     * submission is refused while it is false.
     */
    boolean serviceChecked = true;

    @Override
    public void onClick(View v, Object obj) {
        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.sub_tv) {
            // Checks run in order and stop at the first failure, so the user sees one message at a
            // time: WeChat id, then phone present, then phone format, then the terms box.
            if (TextUtils.isEmpty(etWx.getText().toString().trim())) {
                ToastUtils.show("请输入您的微信号");
                return;
            }
            if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                ToastUtils.show("请输入您的手机号码");
                return;
            }
            if (!ClipboardUtils.isMobile(etPhone.getText().toString().trim())) {
                ToastUtils.show("手机号码格式不正确");
                return;
            }
            if (!serviceChecked) {
                ToastUtils.show("请勾选同意《入驻协议》");
                return;
            }
            // Both values are trimmed again here, so spaces the user typed around them never reach
            // the request.
            presenter.apply(etWx.getText().toString().trim(), etPhone.getText().toString().trim());
        } else if (id == R.id.check_service) {
            // The image is chosen from the old state before the flip. Going from checked shows the
            // normal icon, and going from unchecked shows the pressed one.
            if (serviceChecked) {
                ivCheckService.setImageResource(R.mipmap.check_normal);
            } else {
                ivCheckService.setImageResource(R.mipmap.check_pressed);
            }
            serviceChecked = !serviceChecked;
        } else if (id == R.id.phone_clear) {
            etPhone.setText("");
        } else if (id == R.id.wx_clear) {
            etWx.setText("");
        } else if (id == R.id.service_hint) {
            Intent intent = new Intent(this, WebViewActivity2.class);
            intent.putExtra("type", 4);
            startActivity(intent);
        }else if (id == R.id.wx_copy) {
            // The dialog gets bus code 26, matching copyWX, and data "2". The clipboard copy
            // happens right away, whatever the user does with the dialog.
            showConfirmDialog(26, getString(R.string.open_wx_hint), getString(R.string.dialog_cancel), getString(R.string.dialog_open_wx), "2");
            ClipboardUtils.copy(this, (String) SpUtils.get("KEY_WX_SERVICE", ""));
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_goods;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    /**
     * Unlike onSuccess and onError, the tag is not checked, so any request routed here shows the
     * loading dialog.
     */
    @Override
    public void showLoading(String tag) {
        showLoadingDialog(R.string.loading_hint, true);
    }

    /**
     * Runs on the main thread for code 26, the code given to the confirm dialog in onClick; the
     * json argument is not read. It starts WeChat's launcher activity by explicit component in a
     * new task, or shows an install hint when WeChat is missing.
     */
    @RxSubscribe(code = 26, observeOnThread = EventThread.MAIN)
    public void copyWX(String json) {
        if (AppUtils.isWxInstalled(this)) {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } else {
            ToastUtils.show(R.string.install_wx_hint);
        }
    }

    @Override
    public void onError(String tag, String code, String msg) {
        if (TextUtils.equals(this.tag, tag)) {
            ToastUtils.show(msg);
        }
    }

    @Override
    public void hideLoading(String tag) {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(String tag, Object data) {
        if (TextUtils.equals(this.tag, tag)) {
            ToastUtils.show("申请成功");
            finish();
        }
    }

    @Override
    public void initData() {
        // onClick's submit branch calls this presenter, so it has to exist before the user can tap
        // submit.
        presenter = new ApplyPresenter(tag, this);
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(tvWxCopy, this);
        ViewClickUtils.setOnClick(tvSubmit, this);
        ViewClickUtils.setOnClick(ivCheckService, this);
        ViewClickUtils.setOnClick(tvServiceHint, this);
        ViewClickUtils.setOnClick(ivPhoneClear, this);
        ViewClickUtils.setOnClick(ivWxClear, this);

        // Each watcher shows its field's clear icon while the field holds at least one character.
        // It hides the icon with GONE once the field is emptied, including when a clear icon sets
        // the text to empty.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    ivPhoneClear.setVisibility(View.VISIBLE);
                } else {
                    ivPhoneClear.setVisibility(View.GONE);
                }
            }
        });

        etWx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    ivWxClear.setVisibility(View.VISIBLE);
                } else {
                    ivWxClear.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registered first so the code 26 handler can receive events; onDestroy unregisters it.
        RxBus.getDefault().register(this);
        titleBar = (PublicTitle) findViewById(R.id.public_title_fl);
        tvWxContent = (TextView) findViewById(R.id.wx_content);
        tvWxCopy = (TextView) findViewById(R.id.wx_copy);
        rlWx = (RelativeLayout) findViewById(R.id.wx_rl);
        etWx = (EditText) findViewById(R.id.wx_et);
        etPhone = (EditText) findViewById(R.id.phone_et);
        ivCheckService = (ImageView) findViewById(R.id.check_service);
        tvServiceHint = (TextView) findViewById(R.id.service_hint);
        tvSubmit = (TextView) findViewById(R.id.sub_tv);
        ivPhoneClear = (ImageView) findViewById(R.id.phone_clear);
        ivWxClear = (ImageView) findViewById(R.id.wx_clear);

        titleBar.setTitleTv("申请供货");

        ShapeUtils.setRoundBackground(tvSubmit, 0.0f, 0, 35, R.color.color_000000);
        ShapeUtils.setRoundBackground(rlWx, 0.0f, 0, 10, R.color.color_f6f6f6);

        // Shows the same stored id that the copy label puts on the clipboard, or an empty string
        // when none has been stored.
        tvWxContent.setText((String) SpUtils.get("KEY_WX_SERVICE", ""));
        titleBar.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    /**
     * Kept so showConfirmDialog can tell whether a dialog is already on screen.
     */
    private ConfirmDialog dialog;

    public void showConfirmDialog(int busCode, String title, String cancel, String confirm, Object data) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ConfirmDialog(this, busCode, title, cancel, confirm, true);
            dialog.setData(data);
            dialog.setStyle(0);
            dialog.show();
        }
    }
}

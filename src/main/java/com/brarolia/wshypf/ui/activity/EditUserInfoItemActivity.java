/*
 * Reads a field number and that field's current value from the intent, and shows the field's title
 * as both page title and hint. On save it sends a single-entry map keyed by the field's server
 * name. The field number is kept in range, so indexing FIELDS and TITLES by type - 1 cannot go out
 * of bounds. There is only one presenter, so onSuccess ignores the tag.
 */
package com.brarolia.wshypf.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.presenter.EditUserInfoPresenter;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.utils.ClipboardUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits one merchant profile field ("type" 1 nickname, 2 tel, 3 wx, 4 qq, 5 sign; "content" the current value),
 * saves it on the server, stores the returned user and posts RxBus 160.
 */
public class EditUserInfoItemActivity extends BaseActivity2 {
    /**
     * In type order: index type - 1 names the field, so both arrays must stay aligned.
     */
    private static final String[] FIELDS = {"merchant_nickname", "merchant_tel", "merchant_wx", "merchant_qq", "merchant_sign"};
    private static final String[] TITLES = {"商家昵称", "联系电话", "微信号", "QQ", "商家签名"};

    PublicTitle titleBar;
    EditText contentEt;
    TextView saveTv;
    EditUserInfoPresenter presenter;
    int type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_userinfo_item;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        contentEt = findViewById(R.id.content_et);
        saveTv = findViewById(R.id.save_tv);
    }

    @Override
    public void initData() {
        // Clamped to 1..5: a missing extra or 0 gives 1, and 9 gives 5, the signature field.
        type = Math.max(1, Math.min(5, getIntent().getIntExtra("type", 1)));
        titleBar.setTitleTv(TITLES[type - 1]);
        contentEt.setHint("请输入" + TITLES[type - 1]);
        // A missing "content" extra leaves the field empty.
        contentEt.setText(getIntent().getStringExtra("content"));
        presenter = new EditUserInfoPresenter("EditUserInfoItem", this);
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(saveTv, this);
    }

    @Override
    public void onClick(View v, Object data) {
        if (v.getId() == R.id.public_title_left) {
            finish();
        } else if (v.getId() == R.id.save_tv) {
            // Trimmed, so input made only of spaces counts as empty.
            String content = contentEt.getText().toString().trim();
            // Only the nickname is required; any other field can be cleared by saving an empty
            // value.
            if (type == 1 && TextUtils.isEmpty(content)) {
                ToastUtils.show("昵称不能为空");
                return;
            }
            // A phone number may be empty, which clears it; a non-empty one must pass
            // ClipboardUtils.isMobile.
            if (type == 2 && !TextUtils.isEmpty(content) && !ClipboardUtils.isMobile(content)) {
                ToastUtils.show("手机号码格式不正确");
                return;
            }
            Map<String, String> params = new HashMap<>();
            // Example: type 3 with "abc" sends {"merchant_wx": "abc"}.
            params.put(FIELDS[type - 1], content);
            presenter.save(params);
        }
    }

    @Override
    public void showLoading(String tag) {
        showLoadingDialog(R.string.loading_hint, true);
    }

    @Override
    public void hideLoading(String tag) {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(String tag, Object data) {
        ToastUtils.show("保存成功");
        // The whole stored user is replaced by the returned object, cast to UserInfo.
        AMTApplication.setUserInfo((UserInfo) data);
        // Posted after the store, so code reacting to 160 finds the new profile already saved.
        RxBus.getDefault().post(160, "");
        finish();
    }

    @Override
    public void onError(String tag, String code, String msg) {
        ToastUtils.show(msg);
    }
}

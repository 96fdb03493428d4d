/*
 * Shows a seller's head image, name and three contact fields, each bound by bind(). Tapping a
 * filled field copies the value to the clipboard, shows a toast, and reports the copy through a
 * ContactPresenter with a type code and the user id. The dialog is that presenter's BaseView, but
 * its callbacks do nothing, so the result of the report is not shown.
 */
package com.brarolia.wshypf.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseView;
import com.brarolia.wshypf.presenter.ContactPresenter;
import com.brarolia.wshypf.utils.ClipboardUtils;
import com.brarolia.wshypf.utils.ImageLoader2;
import com.brarolia.wshypf.utils.ToastUtils;

/**
 * A seller's contacts (WeChat, phone, QQ); a tap copies one and reports it, as ChatActivity does.
 */
public class ContactDialog extends Dialog implements BaseView {

    private final String userId;
    private final String headImg;
    private final String nickname;
    private final String wx;
    private final String tel;
    private final String qq;

    public ContactDialog(Context context, String userId, String headImg, String nickname, String wx, String tel, String qq) {
        super(context);
        this.userId = userId;
        this.headImg = headImg;
        this.nickname = nickname;
        this.wx = wx;
        this.tel = tel;
        this.qq = qq;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contact);
        ImageLoader2.getInstance().loadHead((ImageView) findViewById(R.id.contact_head_iv), headImg, R.mipmap.ic_launcher);
        ((TextView) findViewById(R.id.contact_name_tv)).setText(nickname);
        // The last argument is the type code sent with the copy report for this field.
        bind(R.id.contact_wx_tv, "微信：", wx, "1");
        bind(R.id.contact_tel_tv, "电话：", tel, "3");
        bind(R.id.contact_qq_tv, "QQ：", qq, "2");
        findViewById(R.id.contact_close_tv).setOnClickListener(v -> dismiss());
    }

    /**
     * Binds one field: it shows the label and the value, or a placeholder when the value is empty,
     * and sets the tap action.
     */
    private void bind(int id, final String label, final String value, final String type) {
        TextView view = findViewById(id);
        view.setText(label + (TextUtils.isEmpty(value) ? "未填写" : value));
        view.setOnClickListener(v -> {
            // An empty value copies nothing and sends no report; the toast names the field as not
            // filled in.
            if (TextUtils.isEmpty(value)) {
                ToastUtils.show(label + "未填写");
                return;
            }
            ClipboardUtils.copy(getContext(), value);
            ToastUtils.show("已复制" + label + value);
            // A new presenter is made for each tap, so repeated taps send repeated reports.
            new ContactPresenter("CopyContactPresenter", this).copyContact(type, userId);
        });
    }

    @Override
    public void showLoading(String tag) {
    }

    /**
     * Left empty: a copy succeeds or fails without any change on screen.
     */
    @Override
    public void onSuccess(String tag, Object data) {
    }

    @Override
    public void onError(String tag, String code, String msg) {
    }

    @Override
    public void hideLoading(String tag) {
    }
}

/*
 * A dialog that creates a collection folder or renames one. It collects a name, passes it to a
 * FolderPresenter, and acts as that presenter's BaseView. Success shows a toast, posts the refresh
 * event and closes the dialog. An error only shows a toast and leaves the dialog open, so the user
 * can retry.
 */
package com.brarolia.wshypf.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.bean.CollectPacket;
import com.brarolia.wshypf.common.base.BaseView;
import com.brarolia.wshypf.presenter.FolderPresenter;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.utils.ToastUtils;

/**
 * Creates a collection folder, or renames {@code packet} when {@code isEdit}; on success posts
 * RxBus 35 (the folder list refreshes).
 */
public class CollectPacketDialog extends Dialog implements BaseView {

    /**
     * isEdit picks the title, the prefill and the success text. Only when packet is also non-null
     * does it pick the id sent.
     */
    private final boolean isEdit;
    private final CollectPacket packet;
    private EditText nameEt;

    public CollectPacketDialog(Context context, boolean isEdit, CollectPacket packet) {
        super(context);
        this.isEdit = isEdit;
        this.packet = packet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_collect_packet);
        ((TextView) findViewById(R.id.collect_packet_title)).setText(isEdit ? "编辑收藏夹" : "新建收藏夹");
        nameEt = findViewById(R.id.collect_packet_et);
        // When editing, the current name is filled in so the user can change it.
        if (isEdit && packet != null) {
            nameEt.setText(packet.getName());
        }
        findViewById(R.id.collect_packet_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.collect_packet_sure).setOnClickListener(v -> {
            // The text is trimmed, so a name of only spaces counts as empty and is refused.
            String name = nameEt.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show("请输入收藏夹名称");
                return;
            }
            // A null id means create. isEdit with a null packet therefore creates a folder while
            // the text still reads as editing. Each tap starts a new presenter request.
            new FolderPresenter("FolderPresenter", this).save(isEdit && packet != null ? packet.getId() : null, name);
        });
    }

    @Override
    public void showLoading(String tag) {
    }

    @Override
    public void onSuccess(String tag, Object data) {
        ToastUtils.show(isEdit ? "修改成功" : "创建成功");
        RxBus.getDefault().post(35, "");
        dismiss();
    }

    @Override
    public void onError(String tag, String code, String msg) {
        // The dialog stays open on error, so the typed name is kept for another try.
        ToastUtils.show(msg);
    }

    @Override
    public void hideLoading(String tag) {
    }
}

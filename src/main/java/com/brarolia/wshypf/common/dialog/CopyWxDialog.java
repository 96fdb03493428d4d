/*
 * Reads a WeChat id saved under KEY_WX_SERVICE and shows it with a copy button. The copy button
 * copies the id, shows a toast and closes the dialog; a second button only closes it.
 */
package com.brarolia.wshypf.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.utils.ClipboardUtils;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.utils.ToastUtils;

/**
 * Shows the customer service WeChat id (KEY_WX_SERVICE) with a button that copies it; the type is
 * the caller's (0).
 */
public class CopyWxDialog extends Dialog {

    /**
     * The type argument is accepted but never used.
     */
    public CopyWxDialog(Activity activity, int type) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_copy_wx);
        // The value is read once in onCreate, so a value saved afterwards shows only in a new
        // dialog instance.
        final String wx = SpUtils.get("KEY_WX_SERVICE", "");
        ((TextView) findViewById(R.id.dialog_copy_wx_tv)).setText(wx);
        findViewById(R.id.dialog_copy_wx_copy).setOnClickListener(v -> {
            // The copied text is exactly what is shown.
            ClipboardUtils.copy(getContext(), wx);
            ToastUtils.show("已复制客服微信号");
            dismiss();
        });
        findViewById(R.id.dialog_copy_wx_close).setOnClickListener(v -> dismiss());
    }
}

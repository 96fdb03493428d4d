/*
 * A dialog with one button that closes it and launches another app by package name, and a close
 * button. The mode flag picks both the button text and the package to launch.
 */
package com.brarolia.wshypf.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.utils.ToastUtils;

/**
 * Tells that the images are saved and the text copied, and opens WeChat (or QQ) to paste them.
 */
public class ClipboardDialog extends Dialog {

    /**
     * onCreate reads this once, so it must be set before the first show.
     */
    private boolean qqMode;

    public ClipboardDialog(Context context) {
        super(context);
    }

    public void setQqMode(boolean qqMode) {
        this.qqMode = qqMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clipboard);
        TextView open = findViewById(R.id.clipboard_open_tv);
        open.setText(qqMode ? "打开QQ粘贴" : "打开微信粘贴");
        open.setOnClickListener(v -> {
            // The dialog is dismissed before the launch, so it is not left open behind the other
            // app.
            dismiss();
            Intent intent = getContext().getPackageManager()
                    .getLaunchIntentForPackage(qqMode ? "com.tencent.mobileqq" : "com.tencent.mm");
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher entry; a toast is shown instead.
            if (intent == null) {
                ToastUtils.show(qqMode ? "请先安装QQ" : "请先安装微信");
            } else {
                getContext().startActivity(intent);
            }
        });
        findViewById(R.id.clipboard_close_tv).setOnClickListener(v -> dismiss());
    }
}

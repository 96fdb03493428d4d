package com.brarolia.wshypf.common.dialog;

import android.app.Dialog;
import android.content.Context;

import com.brarolia.wshypf.R;

/**
 * Tells that a share went through.
 */
public class ShareResultDialog extends Dialog {

    public ShareResultDialog(Context context) {
        super(context);
    }

    /** Builds the content; call before show(). */
    public void prepare() {
        // Without this call the dialog has no content. findViewById needs the layout set first.
        setContentView(R.layout.dialog_share_result);
        findViewById(R.id.share_result_close_tv).setOnClickListener(v -> dismiss());
    }
}

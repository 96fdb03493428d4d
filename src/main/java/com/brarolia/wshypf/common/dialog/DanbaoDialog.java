package com.brarolia.wshypf.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.brarolia.wshypf.R;

/**
 * Explains a seller's guarantee or one of the rights (7-day returns, size or style exchange).
 */
public class DanbaoDialog extends Dialog {

    private final String content;

    /**
     * The caller passes the full text; the dialog only shows it and closes.
     */
    public DanbaoDialog(Context context, String content) {
        super(context);
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_danbao);
        ((TextView) findViewById(R.id.dialog_danbao_content)).setText(content);
        findViewById(R.id.dialog_danbao_close).setOnClickListener(v -> dismiss());
    }
}

/*
 * A two-button dialog. The left button closes it; the right one closes it and posts the stored
 * data on RxBus under busCode. The setters only take effect when called before the first show,
 * because onCreate reads the fields once.
 */
package com.brarolia.wshypf.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.rxbus.RxBus;

/**
 * A question with two buttons; the right one posts the dialog's data on RxBus with its code.
 */
public class ConfirmDialog extends Dialog {

    private final int busCode;
    private final String title;
    private final String leftText;
    private final String rightText;
    /**
     * Sent when setData is never called; ConfirmTask relies on this value.
     */
    private Object data = "2";
    /**
     * When the left button is hidden, the right one is the only way out unless the dialog is
     * cancelable.
     */
    private int cancelVisibility = View.VISIBLE;
    private int style;

    public ConfirmDialog(Activity activity, int busCode, String title, String leftText, String rightText, boolean cancelable) {
        super(activity);
        this.busCode = busCode;
        this.title = title;
        this.leftText = leftText;
        this.rightText = rightText;
        setCancelable(cancelable);
        // One flag controls both the back key and touches outside the dialog.
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.dialog_confirm_title)).setText(title);
        TextView left = findViewById(R.id.dialog_confirm_left);
        TextView right = findViewById(R.id.dialog_confirm_right);
        // Empty or null texts keep the layout's default button labels.
        if (!TextUtils.isEmpty(leftText)) {
            left.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            right.setText(rightText);
        }
        left.setVisibility(cancelVisibility);
        if (style != 0) {
            // Any non-zero style turns the right button red.
            right.setTextColor(getContext().getResources().getColor(R.color.color_f25a5a));
        }
        left.setOnClickListener(v -> dismiss());
        right.setOnClickListener(v -> {
            // The dialog closes before the post, so a subscriber that opens another dialog does
            // not stack on this one.
            dismiss();
            RxBus.getDefault().post(busCode, data);
        });
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** 0 the plain look; any other style marks the confirm button as a warning (red). */
    public void setStyle(int style) {
        this.style = style;
    }

    public void setCancelVisibility(int visibility) {
        cancelVisibility = visibility;
    }
}

package com.brarolia.wshypf.common.dialog;

import android.app.Activity;
import android.view.View;

/**
 * A confirm that must be answered (no cancel, not cancellable): {@link #prepare()} builds it,
 * {@link #execute()} shows it; its button posts "2" on RxBus {@code busCode}. A null left text
 * hides the left button; an empty right text keeps the default one.
 */
public class ConfirmTask {

    private final Activity activity;
    private final int busCode;
    private final String message;
    private final String leftText;
    private final String rightText;
    private ConfirmDialog dialog;

    public ConfirmTask(Activity activity, int busCode, String message, String leftText, String rightText) {
        this.activity = activity;
        this.busCode = busCode;
        this.message = message;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    public void prepare() {
        // false: neither back nor an outside tap closes it.
        dialog = new ConfirmDialog(activity, busCode, message, leftText, rightText, false);
        // Only null hides the left button; an empty left text keeps it, with the layout's label.
        dialog.setCancelVisibility(leftText == null ? View.GONE : View.VISIBLE);
    }

    public void execute() {
        // execute builds the dialog if prepare was not called; repeated calls reuse the same
        // dialog.
        if (dialog == null) {
            prepare();
        }
        dialog.show();
    }
}

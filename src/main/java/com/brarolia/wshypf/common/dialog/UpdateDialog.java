package com.brarolia.wshypf.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.listener.DialogClickListener;

/**
 * Offers a new app version: its name and what is new, "update now" and "later". A forced update
 * (type "2") has no "later" and cannot be cancelled. Call {@link #init()} (before or after show).
 */
public class UpdateDialog extends Dialog {

    private final String version;
    private final String info;
    private final String updtype;
    private DialogClickListener listener;

    public UpdateDialog(Activity activity, String version, String info, String updtype) {
        super(activity);
        this.version = version;
        this.info = info;
        this.updtype = updtype;
        // Content is set here, so init() finds its views whether it runs before or after show().
        setContentView(R.layout.dialog_update);
    }

    /** Told of a click on "update now" ({@code R.id.dialog_update_now}). */
    public void setDialogClickListener(DialogClickListener listener) {
        this.listener = listener;
    }

    public void init() {
        // Only "2" forces the update. Any other value, null included, leaves it optional.
        boolean forced = "2".equals(updtype);
        setCancelable(!forced);
        setCanceledOnTouchOutside(!forced);
        ((TextView) findViewById(R.id.dialog_update_version)).setText(
                getContext().getString(R.string.update_title, version == null ? "" : version));
        ((TextView) findViewById(R.id.dialog_update_info)).setText(info);
        View later = findViewById(R.id.dialog_update_cancel);
        later.setVisibility(forced ? View.GONE : View.VISIBLE);
        later.setOnClickListener(v -> dismiss());
        findViewById(R.id.dialog_update_now).setOnClickListener(v -> {
            // The dialog closes before the listener runs, even for a forced update. What follows
            // is up to the listener.
            dismiss();
            if (listener != null) {
                listener.onClick(v, null);
            }
        });
    }
}

/*
 * Shows a notice with a close button about how long the shop has left, choosing between the
 * remaining-days text and the expired text.
 */
package com.brarolia.wshypf.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.brarolia.wshypf.R;

/**
 * Warns that the shop being viewed expires in {@code days} days (0 or less: it has expired).
 */
public class ShopExpireDialog extends Dialog {

    private final String days;

    public ShopExpireDialog(Context context, String days) {
        super(context);
        this.days = days;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shop_expire);
        int left;
        try {
            // Text that is not a number, or null, parses to 0 and so shows the expired text. For
            // example, "3" fills shop_expire_hint with "3", while "0" or "-2" show
            // shop_expired_hint.
            left = Integer.parseInt(days);
        } catch (NumberFormatException e) {
            left = 0;
        }
        ((TextView) findViewById(R.id.dialog_shop_expire_tv)).setText(left > 0
                ? getContext().getString(R.string.shop_expire_hint, days) : getContext().getString(R.string.shop_expired_hint));
        findViewById(R.id.dialog_shop_expire_close).setOnClickListener(v -> dismiss());
    }
}

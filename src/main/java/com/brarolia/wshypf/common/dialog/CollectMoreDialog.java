package com.brarolia.wshypf.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.rxbus.RxBus;

/**
 * A bottom menu: a tapped row posts its index on RxBus {@code busCode}. With {@code redIndex} 0 the first item is
 * the question the menu asks (a grey heading, not tapped) and the row after it (a leaving action) is drawn red;
 * else the row {@code redIndex} (a deleting action) is drawn red.
 */
public class CollectMoreDialog extends Dialog {

    private final String[] items;
    private final int redIndex;
    private final int busCode;

    public CollectMoreDialog(Context context, String[] items, int redIndex, int busCode) {
        super(context);
        this.items = items;
        this.redIndex = redIndex;
        this.busCode = busCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_collect_more);
        // A full-width sheet at the bottom of the screen.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout list = findViewById(R.id.collect_more_ll);
        for (int i = 0; i < items.length; i++) {
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_collect_more, list, false);
            row.setText(items[i]);
            // The heading row gets no click listener, so it never posts and never closes the menu.
            if (redIndex == 0 && i == 0) {
                row.setTextColor(getContext().getResources().getColor(R.color.color_999999));
                list.addView(row);
                continue;
            }
            // With items {question, leave, cancel} and redIndex 0, row 0 is grey and row 1 red.
            // With redIndex 2, row 2 is red and every row is tappable.
            if (i == (redIndex == 0 ? 1 : redIndex)) {
                row.setTextColor(getContext().getResources().getColor(R.color.color_f25a5a));
            }
            // The index counts the heading, so under a heading the first action posts 1.
            final int index = i;
            row.setOnClickListener(v -> {
                // The menu closes before the post, so a subscriber that opens another dialog does
                // not stack it on this one.
                dismiss();
                RxBus.getDefault().post(busCode, index);
            });
            list.addView(row);
        }
        findViewById(R.id.collect_more_cancel).setOnClickListener(v -> dismiss());
    }
}

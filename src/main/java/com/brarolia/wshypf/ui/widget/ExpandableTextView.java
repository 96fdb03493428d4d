package com.brarolia.wshypf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolia.wshypf.R;

/**
 * A text shown on at most {@link #COLLAPSED_LINES} lines with a "全文"/"收起" toggle under it when it
 * is longer. Its children are {@code id_source_textview} (the text) and {@code id_expand_textview}
 * (the toggle).
 */
public class ExpandableTextView extends LinearLayout {

    private static final int COLLAPSED_LINES = 3;
    private final TextView sourceTv;
    private final TextView expandTv;
    private boolean collapsed = true;
    private boolean longText;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_expandable_text, this, true);
        sourceTv = findViewById(R.id.id_source_textview);
        expandTv = findViewById(R.id.id_expand_textview);
        expandTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsed = !collapsed;
                apply();
            }
        });
    }

    /** Shows {@code text}, folded to a few lines when {@code collapsed}. */
    public void setContent(String text, boolean collapsed) {
        this.collapsed = collapsed;
        sourceTv.setText(text);
        sourceTv.setMaxLines(Integer.MAX_VALUE);
        longText = false;
        expandTv.setVisibility(GONE);
        // the line count is known once the text is laid out
        sourceTv.post(new Runnable() {
            @Override
            public void run() {
                longText = sourceTv.getLineCount() > COLLAPSED_LINES;
                apply();
            }
        });
    }

    private void apply() {
        expandTv.setVisibility(longText ? VISIBLE : GONE);
        sourceTv.setMaxLines(longText && collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
        expandTv.setText(collapsed ? "全文" : "收起");
    }
}

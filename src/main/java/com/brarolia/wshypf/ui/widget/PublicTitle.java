package com.brarolia.wshypf.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.wshypf.R;

/**
 * The title bar of the screens: a back icon on the left, the title in the middle, and an optional
 * text or icon on the right above a divider.
 */
public class PublicTitle extends FrameLayout {

    private ImageView leftIv;
    private TextView titleTv;
    private TextView rightTv;
    private View divider;

    public PublicTitle(Context context) {
        this(context, null);
    }

    public PublicTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.public_title, this, true);
        leftIv = findViewById(R.id.public_title_left);
        titleTv = findViewById(R.id.public_title_tv);
        rightTv = findViewById(R.id.public_title_right_tv);
        divider = findViewById(R.id.public_title_divider);
    }

    public void setTitleTv(String title) {
        titleTv.setText(title);
    }

    public ImageView getLeftIv() {
        return leftIv;
    }

    public TextView getRightTv() {
        return rightTv;
    }

    /** The default look: light bar, dark title, back icon shown. */
    public void initStyle() {
        setBackgroundColor(Color.WHITE);
        titleTv.setTextColor(getResources().getColor(R.color.color_333333));
        showLeftIv();
    }

    public void showLeftIv() {
        leftIv.setVisibility(VISIBLE);
    }

    public void hideDivider() {
        divider.setVisibility(GONE);
    }

    /** A text on the right; {@code iconRes} (0 for none) is drawn left of it. */
    public void setRightText(int iconRes, String text) {
        rightTv.setText(text);
        rightTv.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        rightTv.setVisibility(VISIBLE);
    }
}

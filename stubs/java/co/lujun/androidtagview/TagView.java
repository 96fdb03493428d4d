// Stand-in for AndroidTagView (TagView): one rounded text tag, plus the tag click listener interface.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A fixed-style, single-line text tag. This stub never calls onTagCrossClick, which the library
 * calls when a tag's cross icon is tapped.
 */
public class TagView extends TextView {

    public interface OnTagClickListener {

        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    public TagView(Context context, String text) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padH = (int) (10 * density);
        int padV = (int) (5 * density);
        setText(text);
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(Color.parseColor("#666666"));
        setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#F2F2F2"));
        background.setStroke(Math.max(1, (int) density), Color.parseColor("#E0E0E0"));
        background.setCornerRadius(14 * density);
        setBackground(background);
    }
}

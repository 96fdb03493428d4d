// Stand-in for AndroidTagView (TagContainerLayout): a ViewGroup showing text tags in wrapping rows.
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out one tag per text in rows from left to right, starting a new row when the next tag would
 * pass the available width, with fixed 8dp gaps. The XML attributes go only to the ViewGroup
 * constructor, so this stub ignores the library's own tag and spacing attributes. Each tag reports
 * clicks and long clicks with the position and text it was created with, and has no cross icon.
 */
public class TagContainerLayout extends ViewGroup {

    private final List<String> tags = new ArrayList<>();
    private final int horizontalGap;
    private final int verticalGap;
    private TagView.OnTagClickListener onTagClickListener;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        horizontalGap = (int) (8 * density);
        verticalGap = (int) (8 * density);
    }

    /** Replaces the shown tags with one TagView per text, in order. */
    public void setTags(List<String> texts) {
        tags.clear();
        if (texts != null) {
            tags.addAll(texts);
        }
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            addView(createTag(i, tags.get(i)));
        }
    }

    public List<String> getTags() {
        return new ArrayList<>(tags);
    }

    /** The listener is looked up at click time, so it may be set before or after setTags. */
    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    private TagView createTag(final int position, final String text) {
        TagView tag = new TagView(getContext(), text);
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(position, text);
                }
            }
        });
        tag.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagLongClick(position, text);
                }
                return true;
            }
        });
        return tag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int available = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > available) {
                y += rowHeight + verticalGap;
                x = 0;
                rowHeight = 0;
            }
            usedWidth = Math.max(usedWidth, x + w);
            x += w + horizontalGap;
            rowHeight = Math.max(rowHeight, h);
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > available) {
                y += rowHeight + verticalGap;
                x = 0;
                rowHeight = 0;
            }
            child.layout(left + x, y, left + x + w, y + h);
            x += w + horizontalGap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}

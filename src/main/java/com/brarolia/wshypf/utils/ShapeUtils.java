package com.brarolia.wshypf.utils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Solid backgrounds drawn in code: rounded rectangles and ovals.
 */
public class ShapeUtils {

    /** A rounded rectangle of {@code colorRes} (0: no fill), corner radius in dp, with an optional stroke. */
    public static void setRoundBackground(View view, float strokeWidth, int strokeColorRes, int radius, int colorRes) {
        GradientDrawable drawable = new GradientDrawable();
        // The radius is given in dp and converted to pixels, so corners look the same on every
        // density.
        drawable.setCornerRadius(DensityUtils.dp2px(radius));
        // Colour 0 leaves the shape unfilled, which allows an outline-only background.
        if (colorRes != 0) {
            drawable.setColor(ContextCompat.getColor(view.getContext(), colorRes));
        }
        // A border needs both a positive width and a colour; if either is missing, no stroke is
        // drawn.
        if (strokeWidth > 0 && strokeColorRes != 0) {
            drawable.setStroke(DensityUtils.dp2px(strokeWidth), ContextCompat.getColor(view.getContext(), strokeColorRes));
        }
        view.setBackground(drawable);
    }

    /** An oval of {@code colorRes}, {@code width} by {@code height} dp. */
    public static void setCircleBackground(View view, int width, int height, int colorRes) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // setSize only sets the drawable's intrinsic size; a view with its own dimensions
        // stretches the oval to fit.
        drawable.setSize(DensityUtils.dp2px(width), DensityUtils.dp2px(height));
        drawable.setColor(ContextCompat.getColor(view.getContext(), colorRes));
        view.setBackground(drawable);
    }
}

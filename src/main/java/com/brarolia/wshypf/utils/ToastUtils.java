/*
 * Short toasts shown through the application context, so no activity is needed. The icon variant
 * builds a centred TextView with the drawable above the text and shows it in the middle of the
 * screen.
 */
package com.brarolia.wshypf.utils;

import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.brarolia.wshypf.app.AMTApplication;

/**
 * Short toasts, from text or a string resource, optionally with an icon above the text.
 */
public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(AMTApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        show(AMTApplication.getContext().getString(resId));
    }

    public static void showWithIcon(String text, int iconRes, int iconDp) {
        TextView view = new TextView(AMTApplication.getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        // The gap between icon and text is a quarter of iconDp: 40 gives 10 dp before conversion
        // to pixels.
        view.setCompoundDrawablePadding(DensityUtils.dp2px(iconDp / 4f));
        Toast toast = new Toast(AMTApplication.getContext());
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}

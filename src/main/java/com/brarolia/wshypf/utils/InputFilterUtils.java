package com.brarolia.wshypf.utils;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * Limits what an EditText takes.
 */
public class InputFilterUtils {

    /**
     * At most {@code maxLength} characters; with {@code type} 1 only the {@code accepted} ones.
     * {@code enable} false leaves the field as it is.
     */
    public static void setInputFilter(EditText editText, int maxLength, final char[] accepted, int type, boolean enable) {
        if (!enable) {
            return;
        }
        InputFilter chars = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (type != 1 || new String(accepted).indexOf(c) >= 0) {
                    kept.append(c);
                }
            }
            return kept.length() == end - start ? null : kept;
        };
        editText.setFilters(new InputFilter[]{chars, new InputFilter.LengthFilter(maxLength)});
    }
}

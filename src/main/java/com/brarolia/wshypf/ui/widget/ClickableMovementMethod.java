package com.brarolia.wshypf.ui.widget;

import android.text.method.LinkMovementMethod;

/**
 * Lets the ClickableSpans of a TextView (agreement links) take taps.
 */
public class ClickableMovementMethod extends LinkMovementMethod {
}

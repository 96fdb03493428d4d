/*
 * Plugs into the banner library's loader hook, passing each item's image source and view unchanged
 * to ImageLoader2 with a fixed 0.
 */
package com.brarolia.wshypf.ui.widget;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;
import com.brarolia.wshypf.utils.ImageLoader2;

public class ViewPagerLoad extends ImageLoader {


    @Override
    public void displayImage(Context context, Object object, ImageView imageView) {
        ImageLoader2.getInstance().loadImage(imageView, object, 0);
    }
}

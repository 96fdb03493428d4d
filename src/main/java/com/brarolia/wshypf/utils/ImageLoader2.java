package com.brarolia.wshypf.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads an image (URL, file, resource or Uri) into an ImageView with Glide.
 */
public class ImageLoader2 {

    private static final ImageLoader2 INSTANCE = new ImageLoader2();

    public static ImageLoader2 getInstance() {
        return INSTANCE;
    }

    /** {@code placeholder} is a drawable shown while loading and on failure (0 for none). */
    public void loadImage(ImageView view, Object source, int placeholder) {
        Glide.with(view.getContext()).load(source)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(view);
    }

    /** A round head picture. */
    public void loadHead(ImageView view, Object source, int placeholder) {
        Glide.with(view.getContext()).load(source)
                .apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder))
                .into(view);
    }
}

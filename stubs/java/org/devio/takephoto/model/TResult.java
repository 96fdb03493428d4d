// Stand-in for TakePhoto (model.TResult): the images a take/pick produced.
package org.devio.takephoto.model;

import java.util.ArrayList;

public class TResult {

    private final ArrayList<TImage> images;

    private TResult(ArrayList<TImage> images) {
        this.images = images;
    }

    public static TResult of(TImage image) {
        ArrayList<TImage> list = new ArrayList<>();
        list.add(image);
        return new TResult(list);
    }

    public static TResult of(ArrayList<TImage> images) {
        return new TResult(images != null ? images : new ArrayList<TImage>());
    }

    /** The first image, or null if there is none. */
    public TImage getImage() {
        return images.isEmpty() ? null : images.get(0);
    }

    public ArrayList<TImage> getImages() {
        return images;
    }
}

// Stand-in for TakePhoto (uitl.TUtils): converts picked MultipleImageSelect images to TImages.
package org.devio.takephoto.uitl;

import com.darsh.multipleimageselect.models.Image;

import org.devio.takephoto.model.TImage;

import java.util.ArrayList;

public final class TUtils {

    private TUtils() {
    }

    public static ArrayList<TImage> getTImagesWithImages(ArrayList<Image> images, TImage.FromType fromType) {
        ArrayList<TImage> result = new ArrayList<>();
        if (images != null) {
            for (Image image : images) {
                result.add(TImage.of(image.path, fromType));
            }
        }
        return result;
    }
}

// Stand-in for TakePhoto (compress.CompressImage): a compression job and its result listener.
package org.devio.takephoto.compress;

import org.devio.takephoto.model.TImage;

import java.util.ArrayList;

public interface CompressImage {

    void compress();

    interface CompressListener {

        void onCompressSuccess(ArrayList<TImage> images);

        void onCompressFailed(ArrayList<TImage> images, String msg);
    }
}

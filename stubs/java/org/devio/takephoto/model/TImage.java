// Stand-in for TakePhoto (model.TImage): an image's original path and, once compressed, its compressed path.
package org.devio.takephoto.model;

public class TImage {

    public enum FromType {
        CAMERA, OTHER
    }

    private String originalPath;
    private String compressPath;
    private boolean compressed;
    private final FromType fromType;

    private TImage(String path, FromType fromType) {
        this.originalPath = path;
        this.fromType = fromType;
    }

    public static TImage of(String path, FromType fromType) {
        return new TImage(path, fromType);
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }
}

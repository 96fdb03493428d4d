// Stand-in for TakePhoto (compress.CompressConfig): limits for compression (max bytes, max pixels of the longer side).
package org.devio.takephoto.compress;

public class CompressConfig {

    private final int maxSize;
    private final int maxPixel;
    private final boolean enableReserveRaw;

    private CompressConfig(Builder builder) {
        this.maxSize = builder.maxSize;
        this.maxPixel = builder.maxPixel;
        this.enableReserveRaw = builder.enableReserveRaw;
    }

    /** Largest output size in bytes; 0 or less means no limit. */
    public int getMaxSize() {
        return maxSize;
    }

    /** Largest output length of the longer side in pixels; 0 or less means no limit. */
    public int getMaxPixel() {
        return maxPixel;
    }

    /** Whether the original file is kept (the stand-in never deletes it). */
    public boolean isEnableReserveRaw() {
        return enableReserveRaw;
    }

    public static class Builder {

        private int maxSize = 100 * 1024;
        private int maxPixel = 1200;
        private boolean enableReserveRaw = true;

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            this.maxPixel = maxPixel;
            return this;
        }

        public Builder enableReserveRaw(boolean enable) {
            this.enableReserveRaw = enable;
            return this;
        }

        public CompressConfig create() {
            return new CompressConfig(this);
        }
    }
}

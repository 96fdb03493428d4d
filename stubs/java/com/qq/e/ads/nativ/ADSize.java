// Stand-in for Tencent GDT ads (ADSize): requested ad size (-1 full width, -2 auto height).
package com.qq.e.ads.nativ;

public class ADSize {

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

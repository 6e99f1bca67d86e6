// Stand-in for Google Mobile Ads (not served): a banner size in dp.
package com.google.android.gms.ads;

public class AdSize {
    /** As a width: as wide as the parent. */
    public static final int FULL_WIDTH = -1;
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

// A stand-in for Google Mobile Ads' AdSize, not the real library.
package com.google.android.gms.ads;

public final class AdSize {
    /** The banner size (320 x 50 dp), under the name its callers use. */
    public static final AdSize c = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

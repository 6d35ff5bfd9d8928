// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize): banner sizes in dp.
// A width of FULL_WIDTH (-1) fills the parent, a height of AUTO_HEIGHT (-2) is 50dp. No network
// calls.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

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

    /** A banner as wide as asked, its height about a sixth of that, kept between 50 and 90dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // This stub ignores the context; the real SDK reads the device's screen to choose the
        // height.
        int height = Math.max(50, Math.min(90, Math.round(width / 6.4f)));
        return new AdSize(width, height);
    }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAdOptions, the old
// native API): only carries the option the app sets. No network calls.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

    public static final int ORIENTATION_ANY = 0;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    private final int imageOrientation;

    private NativeAdOptions(Builder builder) {
        this.imageOrientation = builder.imageOrientation;
    }

    public int getImageOrientation() {
        return imageOrientation;
    }

    public static class Builder {

        private int imageOrientation = ORIENTATION_ANY;

        public Builder setImageOrientation(int imageOrientation) {
            this.imageOrientation = imageOrientation;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAdOptions, the old
// native API): the placeholder ads have one picture, so the option the app sets is not kept. No
// network calls.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

    public static final int ORIENTATION_PORTRAIT = 1;

    public static class Builder {

        public Builder setImageOrientation(int imageOrientation) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}

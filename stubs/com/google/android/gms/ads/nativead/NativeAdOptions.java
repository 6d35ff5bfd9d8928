// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAdOptions, the new
// native API): the placeholder ads have no video, so the option the app sets is not kept. No
// network calls.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {

    public static class Builder {

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads.VideoOptions): the placeholder ads
// have no video, so the option the app sets is not kept. No network calls.
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads.VideoController): the placeholder
// ads have no video, so the callbacks are only kept. No network calls.
package com.google.android.gms.ads;

public class VideoController {

    private VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public VideoLifecycleCallbacks getVideoLifecycleCallbacks() {
        return callbacks;
    }

    public boolean hasVideoContent() {
        return false;
    }

    public static abstract class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}

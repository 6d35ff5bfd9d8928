// Stand-in for Google Mobile Ads (com.google.android.gms.ads.VideoController): the placeholder
// ads have no video, so the callbacks are never called. No network calls.
package com.google.android.gms.ads;

public class VideoController {

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public static abstract class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}

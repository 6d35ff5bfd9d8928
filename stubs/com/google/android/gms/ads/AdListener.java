// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): every callback is
// empty and may be overridden. On a failure the stand-ins call both onAdFailedToLoad forms, so
// a listener written for the old (int) or the new (LoadAdError) API hears it. No network calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    // Tells the listener of a failure in both of its forms.
    static void fail(AdListener listener, LoadAdError error) {
        if (listener != null) {
            listener.onAdFailedToLoad(error.getCode());
            listener.onAdFailedToLoad(error);
        }
    }
}

// Stand-in for Facebook Audience Network (com.facebook.ads.InterstitialAd): loads at once through
// the main looper; show() records that the ad was shown (isAdLoaded() is false again), calls
// onInterstitialDisplayed and dismisses it through the main looper. No full-screen ad is drawn. No network calls. A load fails only
// when a test sets AudienceNetworkAds.failLoads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private InterstitialAdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    /**
     * Context and placementId are ignored; the SDK uses the placement to choose which ad to fetch.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A destroyed ad drops the load silently, with no callback to the listener.
                if (destroyed) {
                    return;
                }
                if (AudienceNetworkAds.failLoads) {
                    loaded = false;
                    if (adListener != null) {
                        adListener.onError(InterstitialAd.this, AdError.NO_FILL);
                    }
                    return;
                }
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        // An ad is shown once; it must be loaded again before the next show.
        loaded = false;
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
            adListener.onLoggingImpression(this);
        }
        // Closed at once, as a user closing it would.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        adListener = null;
    }
}

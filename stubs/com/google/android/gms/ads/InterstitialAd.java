// Stand-in for Google Mobile Ads (com.google.android.gms.ads.InterstitialAd, the old API): loads
// at once through the main looper; show() records that the ad was shown (isLoaded() is false
// again), calls onAdOpened, and closes it through the main looper (onAdClosed), as a user closing
// it would. No full-screen ad is drawn. No network calls. A load fails only when a test sets
// MobileAds.failLoads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // The stand-in shows no ad, so the ad unit is not kept.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This stub loads even when no ad unit ID was set, where the real InterstitialAd throws
     * IllegalStateException from loadAd.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.failLoads) {
                    loaded = false;
                    AdListener.fail(adListener, MobileAds.noFill());
                    return;
                }
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        // An ad is shown once; it must be loaded again before the next show.
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds): the SDK is not served
// to this project. It makes no network calls; every ad of this package is a local placeholder.
// Test switch: failLoads. Nothing in the app sets it; when a test sets it to true, every AdView,
// InterstitialAd and AdLoader of this package reports a load failure instead of an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Set by tests only: makes every load of this SDK's stand-ins fail. */
    public static boolean failLoads = false;

    public static void initialize(Context context) {
        // Nothing to set up: the placeholder ads need no SDK state.
    }

    static LoadAdError noFill() {
        return new LoadAdError(3, "No fill (stand-in, set by MobileAds.failLoads)");
    }
}

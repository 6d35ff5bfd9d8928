// Stand-in for Facebook Audience Network (com.facebook.ads.AudienceNetworkAds): the SDK is not
// served to this project. It makes no network calls; every ad of this package is a local
// placeholder. Test switch: failLoads. Nothing in the app sets it; when a test sets it to true,
// every InterstitialAd, NativeAd and NativeBannerAd of this package calls onError instead.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    /** Set by tests only: makes every load of this SDK's stand-ins fail. */
    public static boolean failLoads = false;

    public static void initialize(Context context) {
        // Nothing to set up: the placeholder ads need no SDK state.
    }
}

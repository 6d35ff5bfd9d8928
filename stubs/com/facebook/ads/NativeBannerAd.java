// Stand-in for Facebook Audience Network (com.facebook.ads.NativeBannerAd): a placeholder native
// banner (see NativeAdBase). No network calls.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        startLoad();
    }

    /**
     * This stub ignores the container view and reports the impression at once.
     */
    public void registerViewForInteraction(View view, AdIconView iconView, List<View> clickableViews) {
        register(clickableViews, iconView);
    }
}

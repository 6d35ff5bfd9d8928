// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAdView, the new
// native API): a real FrameLayout that can be the root of an inflated layout. The placeholder ad
// takes no clicks, so the views the app names for the ad's parts are not kept. No network calls.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setNativeAd(NativeAd ad) {
    }
}

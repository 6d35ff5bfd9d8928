// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAdView, the old native
// API's base of NativeAppInstallAdView and NativeContentAdView): a real FrameLayout that can be
// the root of an inflated layout. It keeps the views the app names for the ad's parts. No network
// calls.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    private View headlineView;
    private View bodyView;
    private View callToActionView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setNativeAd(NativeAd ad) {
        // The placeholder ad takes no clicks, so the ad is not kept.
    }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAppInstallAdView, the old
// native API): the app-install ad's view, a NativeAdView that also keeps the icon view. No network calls.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {

    private View iconView;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }
}

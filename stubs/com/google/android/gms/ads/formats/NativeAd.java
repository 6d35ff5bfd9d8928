// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAd, the old native
// API): the base of the app-install and content ads. No network calls.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public static abstract class Image {

        public abstract Drawable getDrawable();
    }
}

// Stand-in for Facebook Audience Network (com.facebook.ads.NativeAdLayout): the FrameLayout
// that holds a native ad's views. A real view that inflates from XML. No network calls.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

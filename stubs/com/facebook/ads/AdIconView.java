// Stand-in for Facebook Audience Network (com.facebook.ads.AdIconView): the view that shows a
// native banner's icon; registerViewForInteraction paints the placeholder icon into it.
// A real view that inflates from XML. No network calls.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

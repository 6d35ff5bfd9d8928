// Stand-in for Facebook Audience Network (com.facebook.ads.MediaView): the view that shows a
// native ad's media or icon; registerViewForInteraction paints the placeholder picture into it.
// A real view that inflates from XML. No network calls.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
        setBackground(null);
        removeAllViews();
    }
}

// Stand-in for Facebook Audience Network (com.facebook.ads.AdChoicesView): a small "AdChoices"
// label beside a native ad. No network calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdChoicesView extends FrameLayout {

    /** With expandable false only the "i" is shown, else the word "AdChoices". */
    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
        TextView label = new TextView(context);
        // Only a grey text label that does nothing when tapped; the SDK's view opens ad-choices
        // information.
        label.setText(expandable ? "AdChoices" : "i");
        label.setTextColor(Color.GRAY);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        addView(label);
    }
}

// Stand-in for Facebook Audience Network (com.facebook.ads.AdOptionsView): a small "i" (or
// "i AdChoices") label beside a native ad, in the colour and size the app sets. No network calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A text label stands in for the SDK's icon, so the icon colour and size apply to text and tapping
 * does nothing.
 */
public class AdOptionsView extends FrameLayout {

    private final TextView label;

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout adLayout) {
        super(context);
        label = new TextView(context);
        label.setTextColor(Color.GRAY);
        label.setText("i AdChoices");
        addView(label);
    }

    public void setIconColor(int color) {
        label.setTextColor(color);
    }

    public void setSingleIcon(boolean singleIcon) {
        label.setText(singleIcon ? "i" : "i AdChoices");
    }

    public void setIconSizeDp(int sizeDp) {
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
    }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): a real FrameLayout that,
// on loadAd, shows a plain placeholder ("Ad" on a coloured background) and calls back
// onAdLoaded through the main looper, as the SDK would. No network calls. A load fails only
// when a test sets MobileAds.failLoads.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        // The placeholder is the same for every ad unit.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // The listener is read when the load ends, so one set right after loadAd is still called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (MobileAds.failLoads) {
                    AdListener.fail(adListener, MobileAds.noFill());
                    return;
                }
                showPlaceholder();
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    private void showPlaceholder() {
        float density = getResources().getDisplayMetrics().density;
        // With no size set, this stub falls back to BANNER, where the real AdView throws
        // IllegalStateException from loadAd.
        AdSize size = adSize != null ? adSize : AdSize.BANNER;
        int width = size.getWidth() < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(size.getWidth() * density);
        int height = Math.round((size.getHeight() < 0 ? 50 : size.getHeight()) * density);
        // The placeholder takes no clicks, so onAdClicked and onAdOpened never fire in this stub,
        // unlike a real banner that is tapped.
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.rgb(224, 236, 244));
        removeAllViews();
        addView(placeholder, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public void pause() {
        // A placeholder has nothing running to pause.
    }

    public void resume() {
        // A placeholder has nothing running to resume.
    }
}

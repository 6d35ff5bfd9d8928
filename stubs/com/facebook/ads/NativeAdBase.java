// Stand-in for Facebook Audience Network (com.facebook.ads.NativeAdBase): what the native and
// native banner ads share. A load ends at once, through the main looper as the SDK would call
// back, with placeholder texts (advertiser "Ad", a body line, call to action "Open"); the texts
// are null until then. Registered clickable views report onAdClicked. No network calls. A load
// fails only when a test sets AudienceNetworkAds.failLoads.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase implements Ad {

    NativeAdListener adListener;
    private boolean loaded;
    private boolean destroyed;
    private final List<View> registeredViews = new ArrayList<>();

    /**
     * This stub ignores the context and the placement ID, so every placement gets the same
     * placeholder.
     */
    protected NativeAdBase(Context context, String placementId) {
    }

    public String getAdvertiserName() {
        return loaded ? "Ad" : null;
    }

    public String getAdBodyText() {
        return loaded ? "A placeholder shown where an ad would be." : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    // Loads through the main looper and tells the listener set at that time.
    void startLoad() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (AudienceNetworkAds.failLoads) {
                    loaded = false;
                    if (adListener != null) {
                        // In this stub a failure is always AdError.NO_FILL; the real SDK also
                        // reports other errors, such as network errors.
                        adListener.onError(NativeAdBase.this, AdError.NO_FILL);
                    }
                    return;
                }
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAdBase.this);
                }
            }
        });
    }

    // Shows the placeholder picture in the given views and makes the clickable views report
    // clicks, then logs the impression.
    void register(List<View> clickableViews, View... pictureViews) {
        unregisterView();
        for (View picture : pictureViews) {
            if (picture != null) {
                picture.setBackground(new ColorDrawable(Color.rgb(176, 200, 224)));
            }
        }
        if (clickableViews != null) {
            for (View view : clickableViews) {
                if (view == null) {
                    continue;
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adListener != null) {
                            adListener.onAdClicked(NativeAdBase.this);
                        }
                    }
                });
                registeredViews.add(view);
            }
        }
        if (adListener != null) {
            adListener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        unregisterView();
    }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdLoader): loadAd delivers, through
// the main looper as the SDK would, one placeholder native ad (headline "Ad", a body line, call
// to action "Open", a plain ColorDrawable as icon/image) to the first listener kind registered:
// the new-API native ad listener, else app-install, else content. No network calls. A load fails
// only when a test sets MobileAds.failLoads.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;
import java.util.List;

public class AdLoader {

    static final String HEADLINE = "Ad";
    static final String BODY = "A placeholder shown where an ad would be.";
    static final String CALL_TO_ACTION = "Open";

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * This stub ignores the request, so any targeting the app sets has no effect on the
     * placeholder it delivers.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.failLoads) {
                    AdListener.fail(builder.adListener, MobileAds.noFill());
                } else if (builder.nativeAdListener != null) {
                    builder.nativeAdListener.onNativeAdLoaded(new PlaceholderNativeAd());
                } else if (builder.appInstallListener != null) {
                    builder.appInstallListener.onAppInstallAdLoaded(new PlaceholderAppInstallAd());
                } else if (builder.contentListener != null) {
                    builder.contentListener.onContentAdLoaded(new PlaceholderContentAd());
                }
            }
        });
    }

    public static class Builder {

        private final Context context;
        private final String adUnitId;
        private com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        /**
         * This stub keeps the context and ad unit ID but never reads them, so every ad unit gets
         * the same placeholder.
         */
        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * This stub drops the options; the real builder passes them on to the ads it loads.
         */
        public Builder withNativeAdOptions(com.google.android.gms.ads.formats.NativeAdOptions options) {
            return this;
        }

        /**
         * This stub drops the options; the real builder passes them on to the ads it loads.
         */
        public Builder withNativeAdOptions(com.google.android.gms.ads.nativead.NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    private static Drawable placeholderDrawable() {
        return new ColorDrawable(Color.rgb(176, 200, 224));
    }

    private static class PlaceholderNativeAd extends com.google.android.gms.ads.nativead.NativeAd {

        public String getHeadline() {
            return HEADLINE;
        }

        public String getBody() {
            return BODY;
        }

        public String getCallToAction() {
            return CALL_TO_ACTION;
        }

        public Image getIcon() {
            return new Image() {
                public Drawable getDrawable() {
                    return placeholderDrawable();
                }
            };
        }

        public void destroy() {
            // A placeholder holds nothing to release.
        }
    }

    private static com.google.android.gms.ads.formats.NativeAd.Image placeholderImage() {
        return new com.google.android.gms.ads.formats.NativeAd.Image() {
            public Drawable getDrawable() {
                return placeholderDrawable();
            }
        };
    }

    private static class PlaceholderAppInstallAd extends NativeAppInstallAd {

        private final VideoController videoController = new VideoController();

        public VideoController getVideoController() {
            return videoController;
        }

        public CharSequence getHeadline() {
            return HEADLINE;
        }

        public CharSequence getBody() {
            return BODY;
        }

        public CharSequence getCallToAction() {
            return CALL_TO_ACTION;
        }

        public com.google.android.gms.ads.formats.NativeAd.Image getIcon() {
            return placeholderImage();
        }
    }

    private static class PlaceholderContentAd extends NativeContentAd {

        public CharSequence getHeadline() {
            return HEADLINE;
        }

        public CharSequence getBody() {
            return BODY;
        }

        public CharSequence getCallToAction() {
            return CALL_TO_ACTION;
        }

        public List<com.google.android.gms.ads.formats.NativeAd.Image> getImages() {
            return Collections.singletonList(placeholderImage());
        }
    }
}

/*
 * Loads interstitials for the splash. load first checks the "inters" switch and initialises the
 * shared services if needed. Then, for each enabled network, it builds an ad, stores it in Bible
 * and starts loading it. Whichever ad finishes loading first moves Bible's start state to 2.
 */
package jewish.bible.english;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import jewish.bible.english.aboutburden.AppHelper;

/**
 * The splash's ad loader: loads the AdMob and Facebook interstitials and hands them to Bible.
 * Once one is ready the start state becomes 2, which the exit ad asks for.
 */
public class AdLoader2 {

    private final Activity activity;

    public AdLoader2(Activity activity) {
        this.activity = activity;
    }

    public void load() {
        final Bible app = (Bible) activity.getApplication();
        // The remote config's "inters" 0 turns the interstitials off.
        if (activity.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getInt("inters", 1) == 0) {
            return;
        }
        // Services are initialised here only when Bible has not done so yet, so they are ready
        // before any ad is built.
        if (!Bible.servicesInitialized) {
            AppHelper.instance.initServices(activity.getApplicationContext());
        }

        if (Bible.admobEnabled) {
            InterstitialAd admob = new InterstitialAd(activity);
            admob.setAdUnitId(activity.getString(R.string.helper_admob_interstitial_id));
            admob.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Both networks may call this; a second load just writes the same state again.
                    app.setStartState(2);
                }
            });
            // Handed to Bible before loadAd, so Bible already holds the ad while it loads.
            app.setAdMobInterstitial(admob);
            admob.loadAd(new AdRequest.Builder().build());
        }

        if (Bible.facebookAdsEnabled) {
            com.facebook.ads.InterstitialAd facebook =
                    new com.facebook.ads.InterstitialAd(activity, activity.getString(R.string.helper_facebook_interstitial_id));
            // Only onAdLoaded acts. An error leaves the start state unchanged, so this network
            // never triggers state 2.
            facebook.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    app.setStartState(2);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            app.setFacebookInterstitial(facebook);
            facebook.loadAd();
        }
    }
}

/*
 * Application subclass that stores itself in a static field during onCreate, so any code can reach
 * the application Context through getInstance, getAppContext or current, which all return that
 * same object. It also carries process-wide state in public static fields (initialization flags,
 * ad switches, a location, counters). Its instance fields hold one AdMob interstitial, one
 * Facebook interstitial and a start state, each with a plain setter and getter.
 */
package jewish.bible.english;

import android.content.Context;
import android.location.Location;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.InterstitialAd;

public class Bible extends MultiDexApplication {
    private static Bible instance;
    public static boolean adsInitialized, billingInitialized, servicesInitialized, extraServicesInitialized;
    public static boolean admobEnabled = true, facebookAdsEnabled = true;
    public static Location userLocation;
    // The translation key read from the "pazmthighveinArameans" preference.
    public static String translationName;
    public static int counter, screenIndex, actionCounter;
    private InterstitialAd adMobInterstitial;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private int startState;

    public static Context getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Bible current() {
        return instance;
    }

    public void setStartState(int number){
        this.startState = number;
    }

    public void setFacebookInterstitial(com.facebook.ads.InterstitialAd ad){
        this.facebookInterstitial=ad;
    }

    public void setAdMobInterstitial(InterstitialAd interstitial){
        this.adMobInterstitial =interstitial;
    }

    public int getStartState() {
        return startState;
    }

    public InterstitialAd getAdMobInterstitial(){
        return this.adMobInterstitial;
    }

    public com.facebook.ads.InterstitialAd getFacebookInterstitial(){
        return facebookInterstitial;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The framework creates the Application before any activity, so this is set before
        // activity code runs; until then all three static accessors return null.
        instance = this;
    }

}

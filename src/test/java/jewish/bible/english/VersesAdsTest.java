/*
 * Tests the ad area, adLayout, under the Verses screen, opened at Genesis 1 with helpers from
 * VersesTest. Setting the static failLoads flags on the ad library classes makes each load fail,
 * which moves the screen on to the next kind of ad. reset clears both flags after each test,
 * because being static they would otherwise leak into later tests. Two more tests check that
 * switching ads off in BiblePreferences, or completing the purchase, leaves the footer gone and
 * the layout empty.
 */
package jewish.bible.english;

import static jewish.bible.english.VersesTest.genesis1;
import static jewish.bible.english.VersesTest.open;
import static jewish.bible.english.VersesTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import jewish.bible.english.activities.SubscriptionActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ads under the verses (J9): Facebook native banner, then AdMob native, then AdMob banner; none when switched off or bought off. */
@RunWith(RobolectricTestRunner.class)
public class VersesAdsTest {

    @After
    public void reset() {
        MobileAds.failLoads = false;
        AudienceNetworkAds.failLoads = false;
    }

    static String title(View ad, int id) {
        // Finds the view with this id anywhere under the given ad view; it throws if no such view
        // exists.
        return ((TextView) ad.findViewById(id)).getText().toString();
    }

    @Test
    public void facebookFallsBackToAdMobNativeAndThenToTheBanner() {
        LinearLayout ads = open(genesis1()).findViewById(R.id.adLayout);
        // With no failures the first choice is shown: a single child whose native_ad_title reads
        // "Ad".
        assertEquals(1, ads.getChildCount());
        assertEquals("Ad", title(ads, R.id.native_ad_title));

        AudienceNetworkAds.failLoads = true;
        // When the Facebook load fails, the AdMob native ad replaces it, its headline showing
        // "Ad".
        ads = open(genesis1()).findViewById(R.id.adLayout);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof NativeAppInstallAdView);
        assertEquals("Ad", title(ads, R.id.appinstall_headline));

        // With every load failing the chain goes round for ever, so it is run one step at a time
        // until the banner is asked for, and that one load is let through.
        MobileAds.failLoads = true;
        // Only create() is called, not setup(), so the looper is not run to idle; each runOneTask
        // advances the chain by one posted task. At most 100 tasks run, and the loop stops once
        // the banner view is added.
        LinearLayout banner = Robolectric.buildActivity(Verses.class, genesis1()).create().get().findViewById(R.id.adLayout);
        for (int i = 0; i < 100 && banner.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, banner.getChildCount());
        AdView adView = (AdView) banner.getChildAt(0);
        // Loads are let through only now. After idling, the banner stays the only child and gains
        // content, so a successful load leaves it in place.
        MobileAds.failLoads = false;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, banner.getChildCount());
        assertTrue(adView.getChildCount() > 0);
    }

    @Test
    public void noAdsWhenSwitchedOff() {
        // "stiffnecKedsed" set true in BiblePreferences turns ads off: the footer is gone,
        // adLayout has no children and contenido's bottom padding is 0.
        prefs().edit().putBoolean("stiffnecKedsed", true).apply();
        Verses verses = open(genesis1());
        assertEquals(View.GONE, verses.findViewById(R.id.footer).getVisibility());
        assertEquals(0, ((ViewGroup) verses.findViewById(R.id.adLayout)).getChildCount());
        assertEquals(0, verses.findViewById(R.id.contenido).getPaddingBottom());
    }

    @Test
    public void noAdsOnceRemovingThemIsBought() {
        SubscriptionActivity store = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Completing the purchase of the product named by iwaveofferingThem returns true, and a
        // Verses screen opened afterwards shows no ads.
        assertTrue(BillingProcessor.completePurchase(store.getString(R.string.iwaveofferingThem)));
        Verses verses = open(genesis1());
        assertEquals(View.GONE, verses.findViewById(R.id.footer).getVisibility());
        assertEquals(0, ((ViewGroup) verses.findViewById(R.id.adLayout)).getChildCount());
    }
}

/*
 * Tests SubscriptionActivity's purchase flow with an AppServer on local port 8765. Buying opens
 * the store but records nothing by itself. BillingProcessor.completePurchase then saves
 * "isPurchased" and a Base64 "purchaseInfo" in "BiblePreferences", shows a dialog, and sends the
 * device token to the server. The server is process-wide state: its registrations are cleared
 * before use, and the server is stopped after the test.
 */
package jewish.bible.english.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import appserver.AppServer;

import com.anjlab.android.iab.v3.BillingProcessor;

import java.util.Map;

import jewish.bible.english.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.Loop;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);
    private AppServer server;

    @After
    public void stopServer() {
        // The server starts only inside the test, so it is still null if the test failed before
        // that point.
        if (server != null) {
            server.stop();
        }
    }

    private static ActivityController<SubscriptionActivity> open() {
        ActivityController<SubscriptionActivity> screen = Robolectric.buildActivity(SubscriptionActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void purchaseSavesTheStateRegistersTheTokenAndAsksToRestart() throws InterruptedException {
        // Tries to start the server up to 21 times, 250 ms apart, because the port may still be
        // held. The 21st failure is rethrown.
        for (int i = 0; server == null; i++) {
            try {
                server = AppServer.start(8765);
            } catch (RuntimeException busy) {
                if (i == 20) {
                    throw busy;
                }
                Thread.sleep(250);
            }
        }
        AppServer.clearRegistrations();
        // A fixed ANDROID_ID makes the first field of purchaseInfo predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ActivityController<SubscriptionActivity> controller = open();
        SubscriptionActivity screen = controller.get();
        String product = screen.getString(R.string.iwaveofferingThem);

        // Buying opens the store's sheet over the screen; nothing is paid by itself.
        screen.findViewById(R.id.buy).performClick();
        // Pausing and stopping the screen stands for the store's sheet covering it; no purchase is
        // saved and no dialog shows.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("isPurchased", false));
        assertNull(ShadowDialog.getLatestDialog());
        controller.start().resume();

        screen.findViewById(R.id.zrestitutionPriests).performClick();
        Intent mine = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mine.getAction());
        // The manage-subscription link carries both the product id and the package name.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=" + product + "&package=jewish.bible.english",
                mine.getDataString());

        assertTrue(BillingProcessor.completePurchase(product));
        assertTrue(prefs.getBoolean("isPurchased", false));
        // purchaseInfo is stored as Base64 with NO_WRAP. Decoded, its fields are separated by "|",
        // starting with the device id and then the product.
        String info = new String(Base64.decode(prefs.getString("purchaseInfo", ""), Base64.NO_WRAP));
        assertTrue(info, info.startsWith("device-1|" + product + "|STANDIN."));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The token is sent in the background, so Loop.until waits for the server to record it.
        // The token must equal the "registration_id" stored in the preferences.
        Loop.until(() -> !AppServer.registrations().isEmpty());
        Map<String, String> registration = AppServer.registrations().get(0);
        assertEquals("jewish.bible.english", registration.get("package"));
        assertEquals(prefs.getString("registration_id", null), registration.get("token"));

        screen.onBillingError(6, new IllegalStateException("store"));
        assertEquals(screen.getString(R.string.rpersiaIsrael), ShadowToast.getTextOfLatestToast());
        // A freshly opened screen has its buy button disabled at this point.
        assertFalse(open().get().findViewById(R.id.buy).isEnabled());
    }
}

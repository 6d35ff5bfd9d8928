/*
 * Tests the Curtains splash screen against a local AppServer on port 8765 that supplies the remote
 * config. The splash writes that config into BiblePreferences through applyConfig and loads an
 * interstitial that moves the application's start state on. After a delay it starts MainActivity
 * with Ref "Curtains" and finishes; pausing holds that start back. setUp starts the server and
 * sets ANDROID_ID; tearDown stops the server and destroys the splash each test built.
 */
package jewish.bible.english;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.ConnectivityManager;
import android.provider.Settings;

import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import testing.Loop;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Bible app = (Bible) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    private AppServer server;
    private ActivityController<Curtains> splash;

    @Before
    public void setUp() throws InterruptedException {
        // Sets a constant ANDROID_ID before the splash is built, so every run presents the same
        // device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Tries to bind up to 21 times, 500 ms apart, since the port may still be held by the
        // previous test's server; the last failure is rethrown.
        for (int i = 0; server == null; i++) {
            try {
                server = AppServer.start(8765);
            } catch (RuntimeException e) {
                if (i == 20) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
        // Each test must assign splash, or this line throws a NullPointerException.
        splash.pause().stop().destroy();
    }

    @Test
    public void splashAppliesServerConfigAndOpensHome() {
        splash = Robolectric.buildActivity(Curtains.class).setup();
        // The config arrives asynchronously, so the test waits for "exits" to be written rather
        // than for a fixed time.
        Loop.until(() -> prefs.contains("exits"));
        assertFalse(prefs.getBoolean("stiffnecKedsed", true));
        assertEquals(2, prefs.getInt("exits", 0));
        // The ad loader's interstitial has loaded and moved the start state on.
        assertTrue(app.getAdMobInterstitial().isLoaded());
        assertEquals(2, app.getStartState());

        // Nothing has started before the delay runs out; idling 1500 ms of main-looper time then
        // releases the delayed start.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent home = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Curtains", home.getStringExtra("Ref"));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void pausingTheSplashPutsOffHomeUntilItResumes() {
        splash = Robolectric.buildActivity(Curtains.class).setup();
        // 1000 ms before the pause plus 1000 ms during it would pass 1500 ms, yet nothing starts,
        // so the pause holds the timer. After resume a further 1500 ms is needed.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        splash.pause();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.resume();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineSplashAsksNothingAndConfigRules() {
        // With no active network the splash requests nothing, so "exits" is never written.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        splash = Robolectric.buildActivity(Curtains.class).setup();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(prefs.contains("exits"));

        // Reading stops at the first missing key; only "1" switches the flag on; bad JSON writes nothing.
        splash.get().applyConfig("{\"run\":\"1\",\"natives\":\"4\",\"exits\":\"7\"}");
        assertTrue(prefs.getBoolean("stiffnecKedsed", false));
        assertEquals(4, prefs.getInt("natives", 0));
        assertFalse(prefs.contains("inters") || prefs.contains("exits"));
        // Malformed JSON keeps the true flag from the call above. Well-formed JSON with any run
        // other than "1" sets the flag to false.
        splash.get().applyConfig("{\"run\":\"yes\"");
        assertTrue(prefs.getBoolean("stiffnecKedsed", false));
        splash.get().applyConfig("{\"run\":\"yes\"}");
        assertFalse(prefs.getBoolean("stiffnecKedsed", true));
    }
}

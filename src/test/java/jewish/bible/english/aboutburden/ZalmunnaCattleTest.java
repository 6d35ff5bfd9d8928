/*
 * Exercises the ZalmunnaCattle foreground service: its toolbar notification, whose six buttons
 * open screens when tapped, and its audio focus handling, which clears a "phone" audio state.
 * State is shared through AppHelper.instance and its preferences. "numRun" decides whether setup
 * counts as done, "ExtraData" records the last tapped label, and isRunning follows the service's
 * lifetime. Each test drives the service through a ServiceController and advances the main looper
 * by hand, so delayed work runs only when the test idles it.
 */
package jewish.bible.english.aboutburden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import jewish.bible.english.Curtains;
import jewish.bible.english.NumberedPass;
import jewish.bible.english.R;
import jewish.bible.english.activities.FavoritesActivity;
import jewish.bible.english.activities.NotesActivity;
import jewish.bible.english.psalmbeginning.HiviteJerusalem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

import testing.Loop;

@RunWith(RobolectricTestRunner.class)
public class ZalmunnaCattleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHelper helper = AppHelper.instance;

    /**
     * Toolbar button ids, index-aligned with the labels and screens arrays in the first test. All
     * three must keep the same order.
     */
    private static final int[] BUTTONS = {R.id.wverilyIntercessor, R.id.xmaimedKing, R.id.peveryWithin,
            R.id.ecompaniesBehold, R.id.lsprigsSon, R.id.zordainBreak};

    @Test
    public void toolbarButtonsOpenTheirScreens() throws Exception {
        // startCommand(0, 1) passes flags 0 and start id 1. Starting the command is what puts the
        // service in the foreground under notification id 9021.
        ServiceController<ZalmunnaCattle> controller = Robolectric.buildService(ZalmunnaCattle.class).create().startCommand(0, 1);
        ZalmunnaCattle service = controller.get();
        assertEquals(9021, shadowOf(service).getLastForegroundNotificationId());
        Notification toolbar = shadowOf(service).getLastForegroundNotification();
        assertTrue(helper.isRunning(app));
        // Inflates the notification's RemoteViews into a real view tree, so each button's click
        // can be fired with performClick.
        View row = toolbar.contentView.apply(app, new FrameLayout(app));

        String[] labels = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
        Class<?>[] screens = {NumberedPass.class, FavoritesActivity.class, NotesActivity.class,
                HiviteJerusalem.class, HiviteJerusalem.class, DwellingTheir.class};
        // Runs all six buttons twice: first with numRun 0, then with numRun 1.
        for (boolean setUp : new boolean[] {false, true}) {
            // apply() is enough here, because reads in the same process see the in-memory value at
            // once.
            helper.getPrefs(app, "").edit().putInt("numRun", setUp ? 1 : 0).apply();
            for (int i = 0; i < BUTTONS.length; i++) {
                TextView button = row.findViewById(BUTTONS[i]);
                assertEquals(labels[i], button.getText().toString());
                button.performClick();
                // Idling lets the click's pending work start the activity before the intent is
                // read.
                shadowOf(Looper.getMainLooper()).idle();
                Intent opened = shadowOf(app).getNextStartedActivity();
                // Until setup is complete every button opens the launcher with the button's action.
                assertEquals((setUp ? screens[i] : Curtains.class).getName(), opened.getComponent().getClassName());
                // Only the launcher route carries the label as the "Action" extra. Once setup is
                // done, the target screen gets null.
                assertEquals(setUp ? null : labels[i], opened.getStringExtra("Action"));
                // NEW_TASK is needed because these screens are started from a context that is not
                // an activity.
                assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
                // ExtraData holds the last tapped label in both phases.
                assertEquals(labels[i], helper.getPrefs(app, "").getString("ExtraData", ""));
            }
        }

        // Another app is not heard, nor is any tap once the service is gone.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Installing a second package lets createPackageContext succeed, so the broadcast comes
        // from a different package.
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("Settings"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // After destroy, the Settings button's tap starts nothing.
        controller.destroy();
        row.findViewById(R.id.zordainBreak).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void audioFocusClearsThePhoneStateAfterFiveSeconds() {
        // Seeds "phone" before the service is created, so the delayed check has a state to clear.
        helper.setAudioState(app, "phone");
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        ServiceController<ZalmunnaCattle> controller = Robolectric.buildService(ZalmunnaCattle.class).create();
        // At 4.9 s no focus request has been made yet, which shows the request waits the full five
        // seconds.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertNull(audio.getLastAudioFocusRequest());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Loop.until polls because the state may change only after the looper step returns.
        Loop.until(() -> helper.getAudioState(app).equals("none"));
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        // Focus is requested with voice-communication usage.
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION, request.audioFocusRequest.getAudioAttributes().getUsage());

        // A later gain (after a delayed grant or a loss) clears a phone state again, not a music state.
        helper.setAudioState(app, "phone");
        // Calling the captured listener directly stands in for the system's focus callback.
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("none", helper.getAudioState(app));
        helper.setAudioState(app, "music");
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("music", helper.getAudioState(app));

        // A transient loss checks the call mode five seconds later on a thread of its own, which then ends.
        Supplier<Long> pools = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
        long before = pools.get();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // Waits both for the state and for the thread count to fall back to its earlier value,
        // which shows the worker has ended.
        Loop.until(() -> helper.getAudioState(app).equals("phone") && pools.get() == before);

        controller.destroy();
        // Destroy abandons focus with the same listener it requested with, and isRunning turns
        // false.
        assertEquals(request.listener, audio.getLastAbandonedAudioFocusListener());
        assertFalse(helper.isRunning(app));
    }
}

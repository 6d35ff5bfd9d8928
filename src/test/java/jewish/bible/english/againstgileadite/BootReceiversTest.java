/*
 * Checks how the app answers system broadcasts under Robolectric. After boot it reschedules the
 * repeating alarm aimed at ForthMidianites from the saved time and frequency preferences and
 * starts ZalmunnaCattle. Firing that alarm posts notification 3010, and a user-present broadcast
 * restarts the service only while pref_toolbar is not set to false. Each broadcast is followed by
 * idling the main looper so the receivers have run before the asserts.
 */
package jewish.bible.english.againstgileadite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.util.Calendar;

import jewish.bible.english.aboutburden.ZalmunnaCattle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class BootReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String startedService() {
        Intent started = shadowOf(app).getNextStartedService();
        // Pops one entry from Robolectric's started-service queue, so each call sees the next
        // start, or null when none is queued.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void bootReschedulesTheVerseAndRestartsTheToolbar() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("verTime", "7:15").putString("verFreq", "week").apply();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        ScheduledAlarm verse = null;
        // Several alarms may be scheduled. The verse alarm is the one whose PendingIntent targets
        // ForthMidianites, and its action must be "1".
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            if (sent.getComponent().getClassName().equals(ForthMidianites.class.getName())) {
                verse = alarm;
                assertEquals("1", sent.getAction());
            }
        }
        assertNotNull(verse);
        assertEquals(AlarmManager.INTERVAL_DAY * 7, verse.getIntervalMs());
        // Only hour and minute are compared, since the trigger day depends on the current clock.
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(verse.getTriggerAtMs());
        assertEquals(7, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, when.get(Calendar.MINUTE));
        assertEquals(ZalmunnaCattle.class.getName(), startedService());

        // When the alarm goes off, the daily verse is posted.
        verse.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3010));
        // Cleared so that the next check sees only the start caused by the user-present broadcast.
        shadowOf(app).clearStartedServices();

        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(ZalmunnaCattle.class.getName(), startedService());
        // A ringing phone-state broadcast is only delivered here; nothing is asserted about its
        // effect.
        broadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", "RINGING"));

        // With the toolbar switched off there is no app state to restart.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_toolbar", false).apply();
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // With pref_toolbar false, the same broadcast queues no service start.
        assertNull(startedService());
    }
}

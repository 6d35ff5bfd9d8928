/*
 * Checks two settings paths under Robolectric. The first is the JerusalemThings activity, which
 * applies the stored night mode and then starts the DwellingTheir screen. The second is the
 * SettingsFragment inside DwellingTheir, whose verse time and frequency lists move the scheduled
 * alarms. Night mode is process-wide AppCompat state, so the @After step restores it after each
 * test. The alarm test seeds an alarm through AppUtils first, then reads the shadow AlarmManager
 * after each preference change.
 */
package jewish.bible.english.aboutburden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import jewish.bible.english.AppUtils;

import jewish.bible.english.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import settings.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetNightMode() {
        // Without this reset, the MODE_NIGHT_YES set by the first test would stay in force for
        // every test that runs after it in the same JVM.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void notificationAppliesTheNightModeAndOpensSettings() {
        // commit() writes synchronously, so the value is already stored when the trampoline's
        // onCreate runs on the next line.
        app.getSharedPreferences("BiblePreferences", 0).edit().putInt("modType", AppCompatDelegate.MODE_NIGHT_YES).commit();
        // All its work is done in onCreate (a new night mode makes AppCompat recreate the open screens).
        JerusalemThings trampoline = Robolectric.buildActivity(JerusalemThings.class).create().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // getNextStartedActivity pops the intent the trampoline started. The NO_HISTORY check
        // means the settings screen is not kept in the back stack once the user leaves it.
        Intent settings = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(DwellingTheir.class.getName(), settings.getComponent().getClassName());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    @Test
    public void changingVerseTimeOrFrequencyReschedulesTheAlarm() {
        // Seeds an 8:30 daily alarm before the screen opens, which is why the verTime list reads
        // "8:30" below.
        new AppUtils().scheduleAlarm("8:30", "day");   // the home's alarm to Heart
        DwellingTheir screen = Robolectric.buildActivity(DwellingTheir.class).setup().get();
        // Idling the main looper runs the pending fragment transaction, so R.id.container holds
        // the SettingsFragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment fragment = (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        // Position 3 is taken to be the general group, with BeastsBetween as its last entry.
        // Inserting a preference ahead of it breaks this lookup.
        PreferenceGroup general = (PreferenceGroup) fragment.getPreferenceScreen().getPreference(3);
        assertTrue(general.getPreference(general.getPreferenceCount() - 1) instanceof BeastsBetween);

        ListPreference time = fragment.findPreference("verTime");
        assertEquals("8:30", time.getValue());
        // Setting the value directly, with no click, is enough to move the alarms. The loop below
        // checks every scheduled alarm, not just one.
        time.setValue("21:00");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE));
        // Both generations' alarms move: the home's to Heart and ForthMidianites'.
        List<String> receivers = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Hour and minute are joined without padding, so 21:00 reads "21:0". The trigger is
            // read in the default time zone through Calendar.getInstance().
            assertEquals("21:0", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // Both receivers' PendingIntents carry the same action "1".
            assertEquals("1", fired.getAction());
            receivers.add(fired.getComponent().getClassName());
        }
        assertTrue(receivers.containsAll(Arrays.asList("jewish.bible.english.Heart",
                "jewish.bible.english.againstgileadite.ForthMidianites")));

        ((ListPreference) fragment.findPreference("verFreq")).setValue("week");
        // Still exactly two alarms after the frequency change, so rescheduling replaces the
        // existing alarms rather than adding to them. "week" gives 7 × INTERVAL_DAY.
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        }
    }
}

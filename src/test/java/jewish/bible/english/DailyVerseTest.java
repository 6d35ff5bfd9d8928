/*
 * Follows the daily-verse path from the Heart receiver to the notification it posts and the
 * screens its two buttons open, and checks that a boot broadcast reschedules Heart's alarm.
 * Expected text and extras are built from the same BibleDatabase verse the receiver reads, not
 * hard-coded. Screens.forget is called on both sides of every test.
 */
package jewish.bible.english;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.text.Html;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;

import database.BibleDatabase;

import org.junit.*;
import org.junit.runner.RunWith;
import testing.Screens;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class DailyVerseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    @After
    public void forgetScreens() throws ReflectiveOperationException {
        Screens.forget();
    }

    /** The intent of the daily alarm that AppUtils schedules. */
    private void fire() {
        // Calls onReceive directly instead of waiting for the alarm. The explicit component and
        // the action "1" make the intent match the one the schedule would deliver.
        new Heart().onReceive(app, new Intent("1").setClassName(app, Heart.class.getName()));
    }

    @Test
    public void notificationReadsTheVerseAndOpensSettings() {
        // Read before firing so the expected values come from the same verse the receiver shows.
        // Index 3 is the book name, 2 the chapter, 0 the verse and 1 the book number, as the
        // extras below confirm.
        ArrayList<String> daily = BibleDatabase.getInstance(app).getDailyVerse();
        fire();
        // The notification is looked up by id 3010. Its channel must already be registered,
        // because the channel id is read back through getNotificationChannel.
        Notification posted = shadowOf(notifications).getNotification(3010);
        assertEquals(app.getString(R.string.sender_id), notifications.getNotificationChannel(posted.getChannelId()).getId());
        // The expected text is name chapter:verse followed by field 4 in quotes. It is passed
        // through Html.fromHtml so any markup in the verse is compared as rendered text.
        assertEquals(Html.fromHtml(daily.get(3) + " " + daily.get(2) + ":" + daily.get(0) + " \"" + daily.get(4) + "\"").toString(),
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.settings), posted.actions[0].title.toString());
        assertEquals(app.getString(R.string.read), posted.actions[1].title.toString());

        // getSavedIntent reads the intent inside the PendingIntent without sending it, so Verses
        // is checked but never started.
        Intent read = shadowOf(posted.actions[1].actionIntent).getSavedIntent();
        assertEquals(Verses.class.getName(), read.getComponent().getClassName());
        int book = Integer.parseInt(daily.get(1));
        // All six extras are joined into one string, so a single failure shows every mismatch.
        // moRning must equal the book's getChapterCount and Daily must be 1.
        assertEquals(book + " " + daily.get(2) + " " + daily.get(0) + " " + BibleDatabase.getInstance(app).getChapterCount(book)
                + " " + daily.get(3) + " 1", read.getIntExtra("Book", 0) + " " + read.getIntExtra("Chap", 0) + " "
                + read.getIntExtra("Ver", 0) + " " + read.getIntExtra("moRning", 0) + " " + read.getStringExtra("BookName")
                + " " + read.getIntExtra("Daily", 0));

        // Settings opens Lifted, which applies the saved night mode and opens the settings screen.
        app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit().putInt("modType", 2).apply();
        // modType 2 is written before Lifted is built, because the assertion is that Lifted reads
        // it and sets MODE_NIGHT_YES.
        Intent settings = shadowOf(posted.actions[0].actionIntent).getSavedIntent();
        Lifted lifted = Robolectric.buildActivity(Lifted.class, settings).setup().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(jewish.bible.english.aboutburden.DwellingTheir.class.getName(),
                shadowOf(lifted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noVerseNoNotification() {
        // Emptying the verses table leaves getDailyVerse nothing to return; the receiver must then
        // post nothing, and must not throw.
        BibleDatabase.getInstance(app).getWritableDatabase().delete("verses", null, null);
        fire();
        assertNull(shadowOf(notifications).getNotification(3010));
    }

    @Test
    public void bootReschedulesFromTheSettings() {
        // verTime and verFreq live in the default preferences, not in BiblePreferences; "week"
        // must come out as a seven-day repeat.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "7:15").putString("verFreq", "week").apply();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so idling it runs the boot receiver
        // before the alarms are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Other alarms may also be scheduled, so only the one whose PendingIntent targets Heart is
        // checked, and the first match ends the test.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (Heart.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                Calendar when = Calendar.getInstance();
                when.setTimeInMillis(alarm.triggerAtTime);
                // The trigger time is read in the default time zone. The interval divided by
                // INTERVAL_DAY turns 604800000 ms into 7.
                assertEquals("7:15 7", when.get(Calendar.HOUR_OF_DAY) + ":" + when.get(Calendar.MINUTE) + " "
                        + alarm.interval / AlarmManager.INTERVAL_DAY);
                return;
            }
        }
        fail("no alarm for Heart");
    }
}

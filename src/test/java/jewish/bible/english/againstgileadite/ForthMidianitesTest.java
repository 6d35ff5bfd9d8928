/*
 * Tests the ForthMidianites receiver. A broadcast with action "1" posts notification 3010, whose
 * texts and remote views carry the verse from BibleDatabase.getDailyVerse and whose tap intent
 * opens HiviteJerusalem. Other tests check which actions start ZalmunnaCattle. They also check
 * that the verse string the receiver stores in preferences gives, through AppHelper and the
 * toolbar service's button, the same card extras as the notification.
 */
package jewish.bible.english.againstgileadite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jewish.bible.english.R;
import jewish.bible.english.aboutburden.AppHelper;
import jewish.bible.english.aboutburden.ZalmunnaCattle;
import jewish.bible.english.psalmbeginning.HiviteJerusalem;

import database.BibleDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ForthMidianitesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends what the daily alarm sends (AppHelper.scheduleAlarm): action "1" or "2" to the receiver. */
    private void alarm(String action) {
        // The explicit component sends the broadcast straight to the receiver, whatever intent
        // filters are declared.
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, ForthMidianites.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification daily() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3010);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertSameExtras(Bundle expected, Bundle actual) {
        assertEquals(expected.keySet(), actual.keySet());
        for (String key : expected.keySet()) {
            // Each value is compared with its key as the message, so a failure names the extra.
            // The key-set check ensures neither side carries extras the other lacks.
            assertEquals(key, expected.get(key), actual.get(key));
        }
    }

    @Test
    public void dailyAlarmPostsTheVerseAndOpensItsCard() {
        ArrayList<String> verse = BibleDatabase.getInstance(app).getDailyVerse();
        // The list holds verse number at 0, book id at 1, chapter at 2, book name at 3 and text at
        // 4, so the reference reads as name, chapter and verse, like Genesis 1:1.
        String reference = verse.get(3) + " " + verse.get(2) + ":" + verse.get(0);
        String shown = Html.fromHtml(verse.get(4)).toString(); // the text may carry <i> marks
        alarm("1");

        Notification notification = daily();
        assertNotNull(notification);
        assertEquals("daily_verse", notification.getChannelId());
        assertEquals(app.getString(R.string.qtodayNumbered), notification.extras.getString(Notification.EXTRA_TITLE));
        // The collapsed text is the reference, a space, then the verse in quotes.
        assertEquals(reference + " \"" + shown + "\"", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        View small = notification.contentView.apply(app, new FrameLayout(app));
        // The small layout adds " (+)" after the quote, while the big layout below shows the bare
        // quote.
        assertEquals("\"" + shown + "\" (+)", text(small, R.id.bmotherinlawMaster));
        assertEquals(reference, text(small, R.id.apeoplesAfterward));
        View big = notification.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("\"" + shown + "\"", text(big, R.id.bmotherinlawMaster));

        Intent card = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HiviteJerusalem.class.getName(), card.getComponent().getClassName());
        assertEquals("daily", card.getStringExtra("from"));
        assertEquals(Integer.parseInt(verse.get(1)), card.getIntExtra("b_id", 0));
        assertEquals(BibleDatabase.getInstance(app).getChapterCount(Integer.parseInt(verse.get(1))),
                card.getIntExtra("ChapQuant", 0));
        String stored = AppHelper.instance.getPrefs(app, "").getString("dailyVerse", "");
        // The stored string is pipe-separated, starting with the book id and ending with book name
        // and text. The fields between are checked by the last test.
        assertTrue(stored, stored.startsWith(verse.get(1) + "|") && stored.endsWith("|" + verse.get(3) + "|" + verse.get(4)));

        ActivityController<HiviteJerusalem> screen = Robolectric.buildActivity(HiviteJerusalem.class, card).setup();
        assertEquals(reference, text(screen.get().getWindow().getDecorView(), R.id.apeoplesAfterward));
        // After the card's full lifecycle, a ZalmunnaCattle start must be queued.
        screen.pause().stop().destroy();
        assertEquals(ZalmunnaCattle.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void actionOneRestartsOnlyAStoppedServiceActionTwoAlways() {
        // While the service is marked as running, action "1" starts nothing, action "2" starts it
        // anyway, and an empty action starts nothing.
        AppHelper.instance.setServiceRunning(app, true);
        alarm("1");
        assertNull(shadowOf(app).getNextStartedService());
        alarm("2");
        assertEquals(ZalmunnaCattle.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        alarm("");
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The string stored by the receiver, read back by AppHelper.getDailyVerseData in the order
     *  the toolbar's Daily button and NumberedPass's ExtraData "Daily" read it (0 ChapQuant, 1 text,
     *  2 book, 3 book name, 4 verse, 5 chapter, 6 and 7 background), gives the notification's card. */
    @Test
    public void storedDailyVerseReopensTheSameCard() {
        alarm("1");
        Bundle expected = shadowOf(daily().contentIntent).getSavedIntent().getExtras();
        // Index 6 of getDailyVerseData must equal the notification's imgBg extra, compared as
        // text.
        assertEquals(String.valueOf(expected.getInt("imgBg")), AppHelper.instance.getDailyVerseData(app).get(6));
        AppHelper.instance.getPrefs(app, "").edit().putInt("numRun", 1).apply();

        ZalmunnaCattle toolbar = Robolectric.buildService(ZalmunnaCattle.class).create().get();
        // Applying the foreground notification's remote views gives real toolbar buttons to click.
        View buttons = shadowOf(toolbar).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        buttons.findViewById(R.id.ecompaniesBehold).performClick();
        // Idling lets the click's pending intent run, so the activity start is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent fromToolbar = shadowOf(app).getNextStartedActivity();
        assertEquals(HiviteJerusalem.class.getName(), fromToolbar.getComponent().getClassName());
        assertSameExtras(expected, fromToolbar.getExtras());
    }
}

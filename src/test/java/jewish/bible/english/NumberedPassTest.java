/*
 * Exercises NumberedPass, a home screen whose book grid is split into tabs that horizontal swipes
 * cycle through. Tests launch it with an optional Ref extra and seed BiblePreferences with numRun,
 * isAlarm, lastBook, lastTab, exitCount and ExtraData. They then check the grid's items and
 * selection, which runs are counted, the alarm and dialogs offered, where ExtraData routes, each
 * menu target, night mode, and the exit dialog with its interstitial. tearDown restores the shared
 * AppHelper session and the process-wide night mode, both of which outlive a single activity.
 */
package jewish.bible.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.concurrent.TimeUnit;

import jewish.bible.english.aboutburden.AppHelper;
import jewish.bible.english.psalmbeginning.PeopleAbominations;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testing.Loop;

/** Home screen: book tabs, run counting, ExtraData routing, menu and exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class NumberedPassTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    @After
    public void tearDown() {
        // startSession is called on the shared AppHelper instance after each test, because the
        // exit test leaves it reporting shouldExit.
        AppHelper.instance.startSession(app);
        // The default night mode is static, process-wide state, and the menu test switches it to
        // MODE_NIGHT_YES.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private NumberedPass start(String ref) {
        Intent intent = new Intent(app, NumberedPass.class);
        // For null the extra is left out entirely, so the screen sees no Ref at all.
        if (ref != null) intent.putExtra("Ref", ref);
        return Robolectric.buildActivity(NumberedPass.class, intent).setup().get();
    }

    /**
     * Waits until the adapter holds the expected number of books for the current tab, then idles
     * 600 ms of main-looper time so posted work, such as scrolling to the last book, has run
     * before selection is read.
     */
    private GridView grid(NumberedPass home, int books) {
        final GridView grid = home.findViewById(R.id.vaskethArd);
        Loop.until(() -> grid.getCount() == books);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return grid;
    }

    /**
     * Sends down, move and up 20 ms apart at almost the same height, so the gesture reads as
     * horizontal. From 20 to 250 and from 250 to 20 move through the tabs in opposite directions.
     */
    private static void swipe(GridView grid, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 102, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 104, 0));
    }

    @Test
    public void splashRunCountsSchedulesTheDailyVerseAndBookTapOpensItsChapters() {
        // A Splash start is run 1: numRun and isAlarm become 1, and exactly one alarm, targeting
        // ForthMidianites, is scheduled, with no dialog yet.
        NumberedPass home = start("Splash");
        GridView grid = grid(home, 66);
        assertEquals(1, prefs.getInt("numRun", 0));
        assertEquals(1, prefs.getInt("isAlarm", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        Intent alarm = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals("jewish.bible.english.againstgileadite.ForthMidianites", alarm.getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());

        // Position 1 is book 2, so both the Book extra and the saved lastBook come out 1-based.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Intent chapters = shadowOf(home).getNextStartedActivity();
        assertEquals(PeopleAbominations.class.getName(), chapters.getComponent().getClassName());
        assertEquals(2, chapters.getIntExtra("Book", 0));
        assertEquals("Exodus", chapters.getStringExtra("BookName"));
        assertEquals(2, prefs.getInt("lastBook", 0));
    }

    @Test
    public void tabsSplitAtTheBoundarySwipeAroundAndScrollToTheLastBook() {
        // commit() writes synchronously before the screen reads lastTab. The vabilitySeventh tab
        // has 27 books starting at id 40, so lastBook 45 is selected at 45 - 40 = 5.
        prefs.edit().putInt("lastBook", 45).putString("lastTab", "vabilitySeventh").commit();
        NumberedPass home = start(null);
        GridView grid = grid(home, 27);
        assertEquals(40, grid.getItemIdAtPosition(0));
        assertEquals(5, grid.getSelectedItemPosition());

        // Left to right moves to the 39-book tab, stores cplaceHewers as lastTab and starts
        // nothing. Its ids run from 1 to 39, so position 38 is id 39.
        swipe(grid, 20, 250);
        grid = grid(home, 39);
        assertEquals(39, grid.getItemIdAtPosition(38));
        assertEquals("cplaceHewers", prefs.getString("lastTab", ""));
        assertNull(shadowOf(home).getNextStartedActivity());
        // Tapping position 9 opens Book 10, and lastBook becomes 10.
        grid.performItemClick(grid.getChildAt(9), 9, grid.getItemIdAtPosition(9));
        assertEquals(10, shadowOf(home).getNextStartedActivity().getIntExtra("Book", 0));

        // Right to left goes back to the 27-book tab and then on to the full 66-book tab, so the
        // tabs wrap around. The full tab selects position 9 because lastBook is now 10.
        swipe(grid, 250, 20);
        grid(home, 27);
        swipe(grid, 250, 20);
        grid = grid(home, 66);
        assertEquals("hdepartingInheritance", prefs.getString("lastTab", ""));
        assertEquals(9, grid.getSelectedItemPosition());
    }

    @Test
    public void onlyRunsFromSplashOrIntroCountAndOfferTheirDialogs() {
        // With numRun 1 and the alarm already set, only the Ref decides whether a start counts.
        prefs.edit().putInt("numRun", 1).putInt("isAlarm", 1).commit();
        // Ref "Verses" is not a counted origin, so numRun stays 1 and no dialog appears.
        start("Verses");
        assertEquals(1, prefs.getInt("numRun", 0));
        assertNull(ShadowDialog.getLatestDialog());

        // From IntroActivity, run 2 shows the helper tool offer, recognised by its title text.
        NumberedPass home = start("IntroActivity");
        assertEquals(2, prefs.getInt("numRun", 0));
        Dialog tool = ShadowDialog.getLatestDialog();
        assertTrue(tool.isShowing());
        assertEquals(home.getString(R.string.helper_tool_title),
                ((TextView) tool.findViewById(R.id.offer_title)).getText().toString());

        // Run 3, from Splash, shows the rate dialog; with isAlarm already 1, no alarm is
        // scheduled.
        start("Splash");
        assertEquals(3, prefs.getInt("numRun", 0));
        Dialog play = ShadowDialog.getLatestDialog();
        assertTrue(play.isShowing() && play.findViewById(R.id.rate_now) != null);
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void extraDataOpensItsScreenOnceAndUnknownValuesOpenNothing() {
        // The dailyVerse string is pipe-separated. Counting from 0, the checks below take b_id
        // from field 0 (43), c_number from 2 (3), v_number from 3 (16), ChapQuant from 5 (21) and
        // v_text from 7.
        prefs.edit().putString("ExtraData", "Daily")
                .putString("dailyVerse", "43|John 3:16|3|16|4|21|John|For God so loved").commit();
        // The routed start goes through the application context, so it carries
        // FLAG_ACTIVITY_NEW_TASK and is read from the application's shadow after setup and a
        // second pause and resume.
        Robolectric.buildActivity(NumberedPass.class, new Intent(app, NumberedPass.class)).setup().pause().resume();
        Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("jewish.bible.english.psalmbeginning.HiviteJerusalem", card.getComponent().getClassName());
        assertEquals("daily", card.getStringExtra("from"));
        assertEquals(43, card.getIntExtra("b_id", 0));
        assertEquals(3, card.getIntExtra("c_number", 0));
        assertEquals(16, card.getIntExtra("v_number", 0));
        assertEquals(21, card.getIntExtra("ChapQuant", 0));
        assertEquals("For God so loved", card.getStringExtra("v_text"));
        assertTrue((card.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // ExtraData is reset to an empty string after use. Only one start is recorded even though
        // the screen resumed twice.
        assertEquals("", prefs.getString("ExtraData", null));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // An unknown value opens nothing and stays in the preferences unchanged.
        prefs.edit().putString("ExtraData", "Elsewhere").commit();
        NumberedPass home = start(null);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Elsewhere", prefs.getString("ExtraData", null));
    }

    /**
     * Clicks a menu item and describes what it started, after unwrapping a chooser. An explicit
     * intent gives its short class name (hence the leading dot) plus the whoUrl extra; otherwise
     * the result is the action and data URI.
     */
    private String opened(NumberedPass home, int item) {
        shadowOf(home).clickMenuItem(item);
        Intent intent = shadowOf(home).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return intent.getComponent() != null ? intent.getComponent().getShortClassName()
                + " " + intent.getStringExtra("whoUrl") : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void menuOpensEveryScreenAndNightFlipsTheMode() {
        NumberedPass home = start(null);
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // Store and video are both visible and both open ServantsBooths, told apart only by whoUrl
        // "str" or "vid".
        assertTrue(menu.findItem(R.id.menu_store).isVisible() && menu.findItem(R.id.menu_video).isVisible());
        assertEquals(".activities.FavoritesActivity null", opened(home, R.id.menu_fav));
        assertEquals(".activities.NotesActivity null", opened(home, R.id.menu_notes));
        assertEquals(".psalmbeginning.BrookKing null", opened(home, R.id.menu_high));
        assertEquals(".aboutburden.DwellingTheir null", opened(home, R.id.menu_settings));
        assertEquals(".activities.SubscriptionActivity null", opened(home, R.id.menu_ads));
        assertEquals(".psalmbeginning.ServantsBooths str", opened(home, R.id.menu_store));
        assertEquals(".psalmbeginning.ServantsBooths vid", opened(home, R.id.menu_video));
        // More opens ACTION_VIEW on the mcoveringFather string resource.
        assertEquals("android.intent.action.VIEW " + home.getString(R.string.mcoveringFather), opened(home, R.id.menu_more));
        assertEquals("android.intent.action.SEND null", opened(home, R.id.menu_share));
        assertEquals("android.intent.action.SEND null", opened(home, R.id.menu_feedback));

        // From the default mode, one click stores modType 2 and sets MODE_NIGHT_YES; tearDown puts
        // the mode back afterwards.
        shadowOf(home).clickMenuItem(R.id.menu_night);
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void exitDialogStaysOnNoClosesOnYesAndWaitsForTheExitAd() {
        NumberedPass home = start(null);
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing() || home.isFinishing());
        home.onBackPressed();
        // Without a loaded interstitial, Yes finishes the screen at once, and AppHelper then
        // reports shouldExit.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing() && AppHelper.instance.shouldExit(home));

        // Second case: exitCount 1, start state 2 and a loaded interstitial on the Bible
        // application make Yes wait for the ad.
        prefs.edit().putInt("exitCount", 1).commit();
        home = start(null);
        Bible.current().setStartState(2);
        com.google.android.gms.ads.InterstitialAd ad = new com.google.android.gms.ads.InterstitialAd(home);
        ad.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        Bible.current().setAdMobInterstitial(ad);
        // Waits for the load before Back, so the Yes click finds a loaded ad.
        Loop.until(ad::isLoaded);
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // The screen is not finishing at the click itself; it finishes only later, once the ad
        // flow ends, which the loop below waits for.
        assertFalse(home.isFinishing());
        Loop.until(home::isFinishing);
    }
}

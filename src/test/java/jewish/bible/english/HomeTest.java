/*
 * Exercises MainActivity, the home screen with the book grid: its run counter, alarm scheduling,
 * rate dialog, options menu, night mode and exit dialog. start launches it with a Ref extra and
 * waits for the grid to lay out. Whether the run is counted, and whether the alarm and dialog
 * appear, depends on that extra and on numRun and isAlarm seeded beforehand in BiblePreferences.
 * The exit test also sets the Bible application's interstitial and start state, and Screens.forget
 * runs around every test.
 */
package jewish.bible.english;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;


import testing.Loop;
import testing.Screens;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Cast to Bible so the exit test can set the application's interstitial and start state
     * directly.
     */
    private final Bible app = (Bible) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);


    @Before
    @After
    public void forgetScreens() throws ReflectiveOperationException {
        Screens.forget();
    }

    /**
     * The tests show that Ref "Curtains" counts a run, while a null Ref leaves numRun at 0.
     */
    private MainActivity start(String ref) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("Ref", ref);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Loop.until(() -> home.booksList.getChildCount() > 0);
        return home;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void thirdRunShowsBooksSchedulesAlarmAndRates() {
        // With numRun 2 and no isAlarm, this start becomes run 3, which schedules Heart's alarm
        // and shows the rate dialog. lastBook is stored 1-based, so 40 is grid position 39.
        prefs.edit().putInt("numRun", 2).putInt("lastBook", 40).apply();
        MainActivity home = start("Curtains");
        GridView grid = home.booksList;
        assertEquals(66, grid.getAdapter().getCount());
        // The last book is scrolled to and darkened.
        assertEquals(new PorterDuffColorFilter(app.getColor(R.color.colorDarkGray), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) grid.getChildAt(39 - grid.getFirstVisiblePosition()).findViewById(R.id.book)).getColorFilter());

        assertEquals(3, prefs.getInt("numRun", 0));
        assertEquals(Heart.class.getName(), shadowOf(alarms().getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rate_now).isShown());

        // Position 42 with id 43 is John. getView builds the row, so the tap works whether or not
        // that position is on screen, and lastBook becomes 43.
        grid.performItemClick(grid.getAdapter().getView(42, null, grid), 42, 43);
        Intent chapters = shadowOf(home).getNextStartedActivity();
        assertEquals(Chapters.class.getName(), chapters.getComponent().getClassName());
        assertEquals(43, chapters.getIntExtra("Book", 0));
        assertEquals("John", chapters.getStringExtra("BookName"));
        assertEquals(43, prefs.getInt("lastBook", 0));
    }

    @Test
    public void laterRunsCountButDoNotReschedule() {
        // isAlarm 1 marks the alarm as already set, so run 4 schedules nothing and shows no dialog
        // until the title is tapped.
        prefs.edit().putInt("numRun", 3).putInt("isAlarm", 1).apply();
        MainActivity home = start("Curtains");
        assertEquals(4, prefs.getInt("numRun", 0));
        assertNull(alarms().getNextScheduledAlarm());
        assertNull(ShadowDialog.getLatestDialog());
        home.toolbarTitle.performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rate_now).isShown());
    }

    /**
     * Inflates the options menu into a RoboMenu so the night item's title can be read without
     * opening the menu.
     */
    private Menu menu(MainActivity home) {
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void menuOpensEachTarget() {
        MainActivity home = start(null);
        assertEquals(0, prefs.getInt("numRun", 0));
        // Each pair is a menu id and what the started intent must name: a class for explicit
        // intents, the data URI for views, or the wrapped action for choosers.
        Object[][] targets = {
                {R.id.favorites, Favorites.class.getName()},
                {R.id.notes, Notes.class.getName()},
                {R.id.menu_ads, jewish.bible.english.activities.SubscriptionActivity.class.getName()},
                {R.id.menu_settings, jewish.bible.english.aboutburden.DwellingTheir.class.getName()},
                {R.id.menu_rateus, "market://details?id=jewish.bible.english"},
                {R.id.menu_more, app.getString(R.string.exit_url)},
                {R.id.menu_feedback, Intent.ACTION_SEND},
                {R.id.menu_share, Intent.ACTION_SEND},
        };
        for (Object[] target : targets) {
            assertTrue(shadowOf(home).clickMenuItem((Integer) target[0]));
            Intent started = shadowOf(home).getNextStartedActivity();
            // Share and feedback go through a chooser, so the action is read from the intent it
            // wraps in EXTRA_INTENT.
            if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                assertEquals(target[1], ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            } else {
                assertEquals(target[1], started.getComponent() != null
                        ? started.getComponent().getClassName() : started.getDataString());
            }
        }

        // Night switches modType to 2 and sets MODE_NIGHT_YES; a second click sets it back to 1. A
        // fresh start is needed to see the retitled item and the themed colours.
        shadowOf(home).clickMenuItem(R.id.menu_night);
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        home = start(null);
        assertEquals(app.getString(R.string.menu_day), menu(home).findItem(R.id.menu_night).getTitle().toString());
        // The screen is dark now, and its book names light.
        android.util.TypedValue background = new android.util.TypedValue();
        home.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        TextView name = home.booksList.getChildAt(0).findViewById(R.id.israEl);
        // A background luminance below 0.1 and name text above 0.5 prove a dark theme with light
        // labels without pinning exact colours.
        assertTrue(Color.luminance(background.data) < 0.1 && Color.luminance(name.getCurrentTextColor()) > 0.5);
        shadowOf(home).clickMenuItem(R.id.menu_night);
        assertEquals(1, prefs.getInt("modType", 0));
    }

    /**
     * Back opens the exit dialog instead of leaving; the helper asserts the dialog shows and
     * returns it so a button can be clicked.
     */
    private Dialog back(MainActivity home) {
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        return exit;
    }

    @Test
    public void exitDialogNoMoreAndExitAd() {
        MainActivity home = start(null);
        Dialog exit = back(home);
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing() || home.isFinishing());

        // Yes with exits, online, ads on and start state 2 hands the exit to the interstitial
        // (this test must never take the other branch: it calls System.exit).
        InterstitialAd ad = new InterstitialAd(app);
        ad.loadAd(new AdRequest.Builder().build());
        Loop.until(ad::isLoaded);
        app.setAdMobInterstitial(ad);
        app.setStartState(2);
        prefs.edit().putInt("exitCount", 1).apply();
        assertTrue(new AppUtils().isOnline() && home.exitInterval == 2);
        // A fake app task is registered so that finishing and removing it can be observed once the
        // ad closes.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(java.util.Collections.singletonList(task));
        back(home).findViewById(R.id.yes).performClick();
        // Showing the ad consumes it, so isLoaded turns false, while the process stays alive until
        // the ad is closed.
        assertFalse(ad.isLoaded() || ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The ad closes: the app's task is finished and the process ends.
        Loop.until(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(shadowOf(task).isFinishedAndRemoved());

        // More starts a view of the exit URL and finishes the home screen.
        back(home).findViewById(R.id.more).performClick();
        assertEquals(app.getString(R.string.exit_url), shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
    }
}

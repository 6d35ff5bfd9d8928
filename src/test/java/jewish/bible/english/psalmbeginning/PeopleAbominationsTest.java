/*
 * Robolectric tests that start PeopleAbominations for book 2, "Exodus", and check its chapter
 * grid, the reader intent a tap sends, finishing in daily mode, the book picker, the run-count
 * offers and the menu. Every test seeds the shared "BiblePreferences" store before start(),
 * because setup() runs the screen's whole start-up at once and it reads the store then. grid()
 * waits through Loop until the adapter has filled and laid out cells, so the tests can use
 * getChildAt.
 */
package jewish.bible.english.psalmbeginning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import jewish.bible.english.R;
import jewish.bible.english.Verses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testing.Loop;

/** Chapters screen: grid, last chapter, reader, book picker, later-run offers and menu. */
@RunWith(RobolectricTestRunner.class)
public class PeopleAbominationsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preference file the screen reads; values are written with commit() so they are on
     * disk before the activity is built.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    /**
     * Daily is the flag that decides whether a chapter tap also finishes the screen; setup()
     * drives the activity through create, start and resume and returns it.
     */
    private PeopleAbominations start(int daily) {
        Intent intent = new Intent(app, PeopleAbominations.class)
                .putExtra("Book", 2).putExtra("BookName", "Exodus").putExtra("Daily", daily);
        return Robolectric.buildActivity(PeopleAbominations.class, intent).setup().get();
    }

    /**
     * Forty items is the chapter count the adapter reports for Exodus; more than four laid-out
     * children are needed because the first test taps getChildAt(4).
     */
    private static GridView grid(PeopleAbominations chapters) {
        final GridView grid = chapters.findViewById(R.id.rgravingsPrice);
        Loop.until(() -> grid.getCount() == 40 && grid.getChildCount() > 4);
        return grid;
    }

    @Test
    public void gridMarksTheLastChapterOpensTheReaderAndThePicker() {
        // Stored as a one-based string, so "3" should mark grid position 2.
        prefs.edit().putString("lastExodus", "3").commit();
        PeopleAbominations chapters = start(0);
        GridView grid = grid(chapters);
        assertEquals(2, grid.getCheckedItemPosition());
        // Only the checked cell turns white; its neighbour at position 3 keeps another colour.
        assertEquals(Color.WHITE, ((TextView) grid.getChildAt(2)).getCurrentTextColor());
        assertFalse(Color.WHITE == ((TextView) grid.getChildAt(3)).getCurrentTextColor());

        // Position 4 maps to Chap 5; moRning carries 40, the same number as the grid's item count.
        grid.performItemClick(grid.getChildAt(4), 4, grid.getItemIdAtPosition(4));
        Intent reader = shadowOf(chapters).getNextStartedActivity();
        assertEquals(Verses.class.getName(), reader.getComponent().getClassName());
        assertEquals(2, reader.getIntExtra("Book", 0));
        assertEquals(5, reader.getIntExtra("Chap", 0));
        assertEquals(40, reader.getIntExtra("moRning", 0));
        assertEquals("Exodus", reader.getStringExtra("BookName"));
        // The tap also stores the new last chapter, replacing the seeded "3".
        assertEquals("5", prefs.getString("lastExodus", null));
        // With Daily 0 the chapter screen stays open under the reader.
        assertFalse(chapters.isFinishing());

        TextView title = chapters.getSupportActionBar().getCustomView().findViewById(R.id.xpestilenceSkilfully);
        assertEquals("Exodus", title.getText().toString());
        title.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView books = picker.getListView();
        assertEquals(66, books.getCount());
        // Books are one-based in the extras, so Book 2 is checked at position 1, and position 5
        // below opens Book 6, "Joshua".
        assertEquals(1, books.getCheckedItemPosition());
        books.performItemClick(books.getAdapter().getView(5, null, books), 5, 5);
        Intent other = shadowOf(chapters).getNextStartedActivity();
        assertEquals(6, other.getIntExtra("Book", 0));
        assertEquals("Joshua", other.getStringExtra("BookName"));
        // Choosing a book also dismisses the picker.
        assertFalse(picker.isShowing());
    }

    @Test
    public void dailyChapterClosesTheScreenBeforeTheReaderOpens() {
        PeopleAbominations chapters = start(1);
        GridView grid = grid(chapters);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        // With Daily 1 the tap finishes the screen; position 0 still maps to Chap 1.
        assertTrue(chapters.isFinishing());
        assertEquals(1, shadowOf(chapters).getNextStartedActivity().getIntExtra("Chap", 0));
    }

    @Test
    public void evenLaterRunsOfferTheDialAndOddOnesPinTheShortcut() {
        // Run 1 shows no offer; run 4, an even run, shows the dial offer without pinning the
        // shortcut.
        prefs.edit().putInt("numRun", 1).commit();
        start(0);
        assertNull(ShadowDialog.getLatestDialog());

        prefs.edit().putInt("numRun", 4).commit();
        PeopleAbominations chapters = start(0);
        Dialog dial = ShadowDialog.getLatestDialog();
        assertTrue(dial.isShowing());
        assertEquals(chapters.getString(R.string.helper_dial_title),
                ((TextView) dial.findViewById(R.id.offer_title)).getText().toString());
        assertEquals(0, prefs.getInt("ShorcutInstalled", 0));

        prefs.edit().putInt("numRun", 5).commit();
        start(0);
        // The latest dialog is still the one from run 4, so run 5 opened no new dialog and only
        // set ShorcutInstalled to 1.
        assertEquals(dial, ShadowDialog.getLatestDialog());
        assertEquals(1, prefs.getInt("ShorcutInstalled", 0));
    }

    @Test
    public void menuOpensTheSameScreensAndHomeGoesBack() {
        PeopleAbominations chapters = start(0);
        shadowOf(chapters).clickMenuItem(R.id.menu_fav);
        assertEquals("jewish.bible.english.activities.FavoritesActivity",
                shadowOf(chapters).getNextStartedActivity().getComponent().getClassName());
        shadowOf(chapters).clickMenuItem(R.id.menu_ads);
        assertEquals("jewish.bible.english.activities.SubscriptionActivity",
                shadowOf(chapters).getNextStartedActivity().getComponent().getClassName());
        shadowOf(chapters).clickMenuItem(R.id.menu_video);
        // The video item starts a screen with whoUrl "vid", the section that ServantsBoothsTest
        // loads.
        assertEquals("vid", shadowOf(chapters).getNextStartedActivity().getStringExtra("whoUrl"));
        shadowOf(chapters).clickMenuItem(R.id.menu_rateus);
        assertEquals(Intent.ACTION_VIEW, shadowOf(chapters).getNextStartedActivity().getAction());
        shadowOf(chapters).clickMenuItem(android.R.id.home);
        // Home finishes the screen instead of starting another.
        assertTrue(chapters.isFinishing());
    }
}

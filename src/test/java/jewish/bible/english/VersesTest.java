/*
 * Tests the Verses screen and supplies helpers used by the other verse tests. intent builds the
 * extras the screen is launched with, open starts the screen and waits for its rows, and row,
 * text, background and color read what a row shows. The tests cover the chapter's display, moving
 * by the prev/next icons and by swipes, the daily notification launch, the chapter picker, the
 * text-size dialog and search. Settings live in BiblePreferences; several tests write them and
 * then reopen the screen to see the effect.
 */
package jewish.bible.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import database.BibleDatabase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testing.Loop;

/** Reading (J6): the chapter as shown, chapters and books by icons and swipes, daily launch, picker, text size, search. */
@RunWith(RobolectricTestRunner.class)
public class VersesTest {

    /**
     * The extras are Book, Chap, "moRning" and BookName; genesis1 passes 1, 1, 50. Navigation
     * intents are expected to carry the target book's own count, e.g. 40 for Exodus.
     */
    static Intent intent(int book, int chap, int count, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), Verses.class).putExtra("Book", book)
                .putExtra("Chap", chap).putExtra("moRning", count).putExtra("BookName", name);
    }

    static Intent genesis1() {
        return intent(1, 1, 50, "Genesis");
    }

    /** Starts the screen as Chapters does and waits until the provider's verses are laid out. */
    static Verses open(Intent intent) {
        Verses verses = Robolectric.buildActivity(Verses.class, intent).setup().get();
        ListView list = verses.findViewById(android.R.id.list);
        // Waits until loadingLayout is hidden and then either the list has exactly one item or
        // more than one child is laid out. A single-item list and a laid-out chapter both end the
        // wait.
        Loop.until(() -> verses.loadingLayout.getVisibility() != View.VISIBLE && (list.getCount() == 1 || list.getChildCount() > 1));
        return verses;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    static View row(Verses verses, int position) {
        ListView list = verses.findViewById(android.R.id.list);
        // Builds a fresh, detached row from the adapter with no recycled view. It works for
        // positions off screen and reflects the adapter's state at the moment of the call.
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of a row's view, null when hidden. */
    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    static int background(View row) {
        // The cast means a row whose background is any other kind of drawable throws
        // ClassCastException.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    static Intent started(Verses verses) {
        return shadowOf(verses).getNextStartedActivity();
    }

    static MenuItem optionsItem(Verses verses, int id) {
        // The item is looked up in the appcompat Toolbar's menu, found by the action_bar id.
        return ((Toolbar) verses.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(id);
    }

    /** The intent opens this chapter, saved as the book's last one read. */
    static void assertOpens(Intent intent, int book, int chap, int count, String name) {
        assertEquals(book, intent.getIntExtra("Book", 0));
        assertEquals(chap, intent.getIntExtra("Chap", 0));
        assertEquals(count, intent.getIntExtra("moRning", 0));
        assertEquals(name, intent.getStringExtra("BookName"));
        // Also checks the "last" + name preference, e.g. "lastGenesis" = "2" after moving to
        // chapter 2.
        assertEquals(String.valueOf(chap), prefs().getString("last" + name, null));
    }

    static void swipe(View view, float fromX, float toX, float fromY, float toY) {
        // Sends down, a move to the midpoint and up at 0, 20 and 40 ms, then idles for 1 s so the
        // gesture's callbacks and any delayed launch run. For example, 250 to 30 at y 150 is a
        // leftward horizontal swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static boolean italic(View row) {
        Typeface typeface = ((TextView) row.findViewById(R.id.ver_texto)).getTypeface();
        // A null typeface counts as not italic; only the ITALIC bit is tested, so BOLD_ITALIC also
        // counts.
        return typeface != null && (typeface.getStyle() & Typeface.ITALIC) != 0;
    }

    @Test
    public void showsTheChapterWithHeadingsCommentaryNotesMarksAndItalics() {
        BibleDatabase database = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        Verses verses = open(genesis1());
        // The ids come from row views, so marks are set after a first open, and the screen is
        // reopened to show them. A mark of 1 is shown as colorMark, while a colour value such as
        // daughTer is shown as it is.
        database.setMark(((TextView) row(verses, 2).findViewById(R.id.sackCloth)).getText().toString(), 1);
        database.setMark(((TextView) row(verses, 3).findViewById(R.id.sackCloth)).getText().toString(), color(R.color.daughTer));
        verses = open(genesis1());

        assertEquals("Genesis 1", ((TextView) verses.findViewById(R.id.toolbar_title)).getText().toString());
        View first = row(verses, 1);
        assertEquals("1", text(first, R.id.ver_numero));
        assertEquals("In the beginning God created the heaven and the earth.", text(first, R.id.ver_texto));
        assertNotNull(text(first, R.id.ver_head));
        assertNotNull(text(first, R.id.ver_com));
        assertFalse(text(first, R.id.ver_nota).contains("|"));
        assertNull(text(row(verses, 2), R.id.ver_head));
        assertEquals(color(R.color.colorWhite), background(first));
        assertEquals(color(R.color.colorMark), background(row(verses, 2)));
        assertEquals(color(R.color.daughTer), background(row(verses, 3)));

        // the toggles are saved and hide the commentary and the summaries
        verses.findViewById(R.id.comments).performClick();
        // The toggle is stored as showComments false, and the reopened screen hides ver_com but
        // still shows ver_nota until the notes toggle is also clicked.
        assertFalse(prefs().getBoolean("showComments", true));
        verses = open(genesis1());
        assertNull(text(row(verses, 1), R.id.ver_com));
        assertNotNull(text(row(verses, 1), R.id.ver_nota));
        verses.findViewById(R.id.notes).performClick();
        assertNull(text(row(open(genesis1()), 1), R.id.ver_nota));

        // Matthew 5 (book 40, count 28) is used because its row 2 must be set in italics.
        verses = open(intent(40, 5, 28, "Matthew"));
        assertTrue(italic(row(verses, 2)));
    }

    @Test
    public void movesBetweenChaptersAndBooksByIconsAndSwipes() {
        prefs().edit().putInt("bookTotal", 66).apply();
        Verses verses = open(genesis1());
        // prev on Genesis 1 starts nothing; a leftward swipe opens Genesis 2 without finishing
        // this screen.
        verses.findViewById(R.id.prev).performClick();
        assertNull(started(verses));
        View list = verses.findViewById(android.R.id.list);
        swipe(list, 250, 30, 150, 150);
        assertOpens(started(verses), 1, 2, 50, "Genesis");
        assertNull(ShadowDialog.getLatestDialog()); // the swipe is no tap on the row under it
        assertFalse(verses.isFinishing());
        // An upward vertical swipe from y 300 to 60 hides menuTop.
        swipe(list, 150, 150, 300, 60);
        assertEquals(View.GONE, verses.findViewById(R.id.menuTop).getVisibility());

        verses = open(intent(1, 50, 50, "Genesis"));
        // next on Genesis 50, the last chapter, opens Exodus 1 with count 40; prev on Exodus 1
        // returns to Genesis 50.
        verses.findViewById(R.id.next).performClick();
        Intent exodus = started(verses);
        assertOpens(exodus, 2, 1, 40, "Exodus");
        verses = open(exodus);
        verses.findViewById(R.id.prev).performClick();
        assertOpens(started(verses), 1, 50, 50, "Genesis");
    }

    @Test
    public void dailyNotificationOpensTheVerseClearsItAndSavesThePlace() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        manager.notify(3010, new Notification());
        // Launched as from notification 3010 with Ver 3 and Daily 1. The screen cancels the
        // notification, stores "lastGenesis" = "1" and lastBook = 1, and highlights row 3 with
        // colorPrimary; next then finishes the screen.
        Verses verses = open(genesis1().putExtra("Ver", 3).putExtra("Daily", 1));
        assertNull(shadowOf(manager).getNotification(3010));
        assertEquals("1", prefs().getString("lastGenesis", null));
        assertEquals(1, prefs().getInt("lastBook", 0));
        assertEquals(color(R.color.colorPrimary), background(row(verses, 3)));
        verses.findViewById(R.id.next).performClick();
        assertTrue(verses.isFinishing());
    }

    @Test
    public void chapterPickerAndTextSizeReopenTheScreen() {
        Verses verses = open(genesis1());
        verses.findViewById(R.id.toolbar_title).performClick();
        // The picker grid has one cell per chapter, 50 for Genesis; position 2 opens chapter 3 and
        // finishes the current screen.
        GridView grid = (GridView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertEquals(50, grid.getCount());
        grid.performItemClick(null, 2, 2);
        assertOpens(started(verses), 1, 3, 50, "Genesis");
        assertTrue(verses.isFinishing());

        verses = open(genesis1());
        verses.findViewById(R.id.text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        assertEquals(18, prefs().getInt("fontSize", 0));
        assertTrue(verses.isFinishing());
        verses = open(started(verses));
        assertEquals(18f, ((TextView) row(verses, 1).findViewById(R.id.ver_texto)).getTextSize(), 0.1f);
        verses.findViewById(R.id.text).performClick();
        assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void searchFindsVersesOfTheChapterAndOneLetterListsAll() {
        Verses verses = open(genesis1());
        MenuItem search = optionsItem(verses, R.id.search);
        assertTrue(search.expandActionView());
        SearchView view = (SearchView) search.getActionView();
        ListView list = verses.findViewById(android.R.id.list);
        view.setQuery("light", false);
        // "light" leaves 4 items in the list; a single letter widens the match to 6.
        Loop.until(() -> list.getCount() == 4);
        assertTrue(text(row(verses, 1), R.id.ver_texto).contains("light"));
        view.setQuery("l", false);
        Loop.until(() -> list.getCount() == 6);
    }
}

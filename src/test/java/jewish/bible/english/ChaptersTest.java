/*
 * Drives the Chapters screen for book 19 from one saved reading position through each way out of
 * it: the chapter grid, the book picker behind the toolbar title, the options menu and Back. The
 * single test seeds the "BiblePreferences" file, builds the activity, and waits for the grid to
 * lay out. It then checks each intent the screen starts in turn. getNextStartedActivity removes
 * the intent it returns, so each assertion sees only the start that just happened.
 */
package jewish.bible.english;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.widget.*;

import testing.Loop;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {

    /**
     * Takes the oldest recorded activity start for the screen and returns its target class name;
     * it throws a NullPointerException if nothing was started.
     */
    private String next(Chapters chapters) {
        return shadowOf(chapters).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void chaptersOpenVersesAndTheBookPicker() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // The last chapter read is a string keyed by "last" plus the book name, so this key must
        // match the BookName extra below. apply() updates the in-memory preferences at once, so
        // the value is there before the activity is built.
        prefs.edit().putString("lastPsalms", "120").apply();
        Intent intent = new Intent(app, Chapters.class).putExtra("Book", 19).putExtra("BookName", "Psalms");
        ActivityController<Chapters> screen = Robolectric.buildActivity(Chapters.class, intent).setup();
        Chapters chapters = screen.get();
        GridView grid = chapters.chaptersGrid;
        // Grid rows exist only after layout, which may complete after setup(), so the test loops
        // until at least one child is attached.
        Loop.until(() -> grid.getChildCount() > 0);
        assertEquals("Psalms", chapters.toolbarTitle.getText().toString());
        assertEquals(150, grid.getCount());
        // The last chapter read is scrolled to and shown dark.
        int first = grid.getFirstVisiblePosition();
        // getChildAt indexes attached views only, so the adapter position is offset by the first
        // visible one. Chapter 120 is position 119; if the grid starts at position 100, it is
        // child 19.
        TextView last = grid.getChildAt(119 - first).findViewById(R.id.batTle);
        assertEquals("120", last.getText().toString());
        assertEquals(R.drawable.circle_text_dark, shadowOf(last.getBackground()).getCreatedFromResId());

        // Position 122 is chapter 123. The checks below expect 123 in the Chap extra and "123" as
        // the new saved chapter, replacing "120".
        grid.performItemClick(grid.getChildAt(122 - first), 122, 0);
        Intent verses = shadowOf(chapters).getNextStartedActivity();
        assertEquals(Verses.class.getName(), verses.getComponent().getClassName());
        assertEquals(19, verses.getIntExtra("Book", 0));
        assertEquals(123, verses.getIntExtra("Chap", 0));
        // The moRning extra here carries 150, the same as the grid's item count for Psalms.
        assertEquals(150, verses.getIntExtra("moRning", 0));
        assertEquals("Psalms", verses.getStringExtra("BookName"));
        assertEquals("123", prefs.getString("lastPsalms", null));

        // The title opens the picker with this book checked; choosing a book opens its chapters.
        chapters.toolbarTitle.performClick();
        ListView books = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        assertEquals(66, books.getCount());
        // The picker is zero-based while book numbers start at 1, so book 19 is checked at row 18,
        // and the click on row 1 below yields book 2.
        assertEquals(18, books.getCheckedItemPosition());
        shadowOf(books).performItemClick(1);
        Intent other = shadowOf(chapters).getNextStartedActivity();
        assertEquals(Chapters.class.getName(), other.getComponent().getClassName());
        assertEquals(2, other.getIntExtra("Book", 0));
        assertEquals("Exodus", other.getStringExtra("BookName"));

        shadowOf(chapters).clickMenuItem(R.id.favorites);
        assertEquals(Favorites.class.getName(), next(chapters));
        shadowOf(chapters).clickMenuItem(R.id.notes);
        assertEquals(Notes.class.getName(), next(chapters));
        // Back does not simply leave: it starts MainActivity, which next() reads.
        chapters.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(chapters));
        // Runs the rest of the lifecycle so this activity is destroyed before the next test.
        screen.pause().stop().destroy();
    }
}

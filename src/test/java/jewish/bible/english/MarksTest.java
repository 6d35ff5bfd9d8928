/*
 * Checks that a colour mark on one verse shows, and clears, across the Verses reader, the
 * Favorites and Notes screens, and the FavoritesActivity, NotesActivity and BrookKing lists. Setup
 * makes VERSE a favourite with a note so it is listed in every screen. Each test marks the verse
 * in one place and reads its row background in the others, using VerseLists helpers to find lists,
 * rows and backgrounds.
 */
package jewish.bible.english;

import static jewish.bible.english.VersesTest.color;
import static jewish.bible.english.activities.VerseLists.background;
import static jewish.bible.english.activities.VerseLists.list;
import static jewish.bible.english.activities.VerseLists.pick;
import static jewish.bible.english.activities.VerseLists.row;
import static jewish.bible.english.activities.VerseLists.sheet;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import database.BibleDatabase;
import jewish.bible.english.activities.FavoritesActivity;
import jewish.bible.english.activities.NotesActivity;
import jewish.bible.english.psalmbeginning.BrookKing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A verse's mark shows in its colour in both generations' screens, and its removal too (Psalm 23:2). */
@RunWith(RobolectricTestRunner.class)
public class MarksTest {

    /**
     * The verse's id. It is passed as a string to toggleFavorite, as an int to saveNote, and
     * matched against list item ids.
     */
    private static final int VERSE = 10;

    @Before
    public void favouriteWithANote() {
        BibleDatabase db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        // toggleFavorite flips the state, so it is called once per test, before the note is saved.
        db.toggleFavorite(String.valueOf(VERSE));
        db.saveNote(VERSE, "Green pastures");
    }

    /**
     * Builds a fresh instance of the given screen, so the row reflects the database as it is now,
     * and returns the background of row(list, 1).
     */
    private static int rowIn(Class<? extends Activity> type, int listId) {
        ListView list = list(Robolectric.setupActivity(type), listId, 1);
        return background(row(list, 1));
    }

    /** The verse's position in the reader's list. */
    private static int position(ListView list) {
        // Searches by item id rather than a fixed position, so the lookup holds however the reader
        // orders its rows.
        for (int position = 0; position < list.getCount(); position++) {
            if (list.getItemIdAtPosition(position) == VERSE) {
                return position;
            }
        }
        throw new AssertionError("Psalm 23:2 is not listed");
    }

    /** Taps the verse's row in the reader: an unmarked one opens the colour sheet, a marked one is unmarked. */
    private static void tapInReader(Verses verses) {
        ListView list = verses.findViewById(android.R.id.list);
        int position = position(list);
        // The child index is the position minus the first visible one. VERSE is passed as the
        // click id the reader's handler receives.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, VERSE);
    }

    private static int rowInReader() {
        Verses verses = VersesTest.open(VersesTest.intent(19, 23, 150, "Psalms"));
        ListView list = verses.findViewById(android.R.id.list);
        // getView builds the row from the adapter, so its colour can be read even when that row is
        // scrolled out of view.
        return background(list.getAdapter().getView(position(list), null, list));
    }

    @Test
    public void aMarkFromTheReaderShowsInTheNewLists() {
        Verses verses = VersesTest.open(VersesTest.intent(19, 23, 150, "Psalms"));
        tapInReader(verses);
        sheet(R.id.green);
        // daughTer is the colour resource the green choice must show in every list.
        int green = color(R.color.daughTer);
        assertEquals(green, rowIn(BrookKing.class, R.id.uexceedinglyEsau));
        assertEquals(green, rowIn(FavoritesActivity.class, R.id.verse_list));
        assertEquals(green, rowIn(NotesActivity.class, R.id.uexceedinglyEsau));

        tapInReader(verses);
        list(Robolectric.setupActivity(BrookKing.class), R.id.uexceedinglyEsau, 0);
        // Once unmarked, the favourite row falls back to default_background, while the reader
        // shows colorWhite in the other test.
        assertEquals(color(R.color.default_background), rowIn(FavoritesActivity.class, R.id.verse_list));
    }

    @Test
    public void aMarkFromTheNewSheetsShowsInTheReaderAndItsLists() {
        ListView favorites = list(Robolectric.setupActivity(FavoritesActivity.class), R.id.verse_list, 1);
        // pick chooses the mark item for row 1 of the favourites list, and sheet then taps violet.
        pick(favorites, 1, R.id.mark);
        sheet(R.id.violet);
        int violet = color(R.color.mark_soft_violet);
        assertEquals(violet, rowInReader());
        assertEquals(violet, background(row(list(Robolectric.setupActivity(Favorites.class), R.id.versiculosList, 1), 1)));
        assertEquals(violet, background(row(list(Robolectric.setupActivity(Notes.class), R.id.versiculosList, 1), 1)));

        ListView notes = list(Robolectric.setupActivity(NotesActivity.class), R.id.uexceedinglyEsau, 1);
        pick(notes, 1, R.id.mark);
        // Picking mark again on the now-marked verse from NotesActivity clears it, and the reader
        // row returns to colorWhite.
        assertEquals(color(R.color.colorWhite), rowInReader());
    }
}

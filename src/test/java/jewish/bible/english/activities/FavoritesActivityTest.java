/*
 * Drives FavoritesActivity against the BibleDatabase instance the screen also reads. The test
 * seeds favourites and a colour mark, then checks the rows, the bottom sheet actions on a chosen
 * verse, the options menu and the colour swatches after a rotation. Row, list, sheet and clipboard
 * helpers come statically from VerseLists. list is called again after each change, with the row
 * count expected at that point.
 */
package jewish.bible.english.activities;

import static jewish.bible.english.activities.VerseLists.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import database.BibleDatabase;
import jewish.bible.english.R;
import jewish.bible.english.psalmbeginning.BrookKing;
import jewish.bible.english.psalmbeginning.HiviteJerusalem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    private Context app;
    private BibleDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // getInstance returns the database the screen reads, so rows written here show up in its
        // list.
        db = BibleDatabase.getInstance(app);
        db.open();
    }

    @Test
    public void listsFavouritesAndTheSheetActsOnTheChosenVerse() {
        db.toggleFavorite("1");    // Genesis 1:1: commentary and summary
        db.toggleFavorite("16");   // Matthew 5:2, marked SoftBrown
        // The mark is stored as a resolved colour int, and row 2's background shows that same
        // value.
        db.setMark("16", app.getColor(R.color.mark_soft_brown));
        FavoritesActivity screen = Robolectric.setupActivity(FavoritesActivity.class);
        ListView list = list(screen, R.id.verse_list, 2);

        assertEquals("In the beginning God created the heaven and the earth.", text(row(list, 1), R.id.ver_text));
        assertEquals("God creates the heaven and the earth", text(row(list, 1), R.id.verse_row_summary));
        // An unmarked row falls back to default_background.
        assertEquals(app.getColor(R.color.default_background), background(row(list, 1)));
        assertEquals("Matthew", text(row(list, 2), R.id.verse_row_book));
        assertEquals(app.getColor(R.color.mark_soft_brown), background(row(list, 2)));
        assertNull(text(row(list, 2), R.id.verse_row_summary));
        // A row that showed Genesis' summary, bound again to Matthew, keeps none to copy.
        View reused = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
        assertEquals("", ((TextView) reused.findViewById(R.id.verse_row_summary)).getText().toString());

        // copycom copies the verse's commentary, not its text.
        pick(list, 1, R.id.copycom);
        assertEquals("The same opening words begin John 1:1.", clip(screen));
        pick(list, 1, R.id.mark);
        // Sharing from the sheet opens HiviteJerusalem with the verse text, verse and chapter
        // numbers, and ChapQuant 50, the chapter count of Genesis.
        sheet(R.id.bottom_share_img);
        Intent card = shadowOf(screen).getNextStartedActivity();
        assertEquals(HiviteJerusalem.class.getName(), card.getComponent().getClassName());
        assertEquals("In the beginning God created the heaven and the earth.", card.getStringExtra("v_text"));
        assertEquals(1, card.getIntExtra("v_number", 0));
        assertEquals(1, card.getIntExtra("c_number", 0));
        assertEquals(50, card.getIntExtra("ChapQuant", 0));
        pick(list, 1, R.id.mark);
        // bottom_fav on a verse that is already a favourite removes it, and the list reloads with
        // one row.
        sheet(R.id.bottom_fav);
        list = list(screen, R.id.verse_list, 1);
        assertFalse(db.isFavorite("1"));
        assertEquals("Matthew", text(row(list, 1), R.id.verse_row_book));

        // The favourites item is hidden on its own screen; menu_high opens BrookKing.
        assertFalse(options(screen).findItem(R.id.menu_fav).isVisible());
        shadowOf(screen).clickMenuItem(R.id.menu_high);
        assertEquals(BrookKing.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everySwatchStoresItsColourIdAndTheListShowsIt() {
        db.toggleFavorite("24");   // John 1:1
        // after a rotation, which hands the retained loader's list to the new screen
        FavoritesActivity screen = Robolectric.buildActivity(FavoritesActivity.class).setup().recreate().get();
        everySwatch(list(screen, R.id.verse_list, 1), 1, 24, app.getColor(R.color.default_background));
    }
}

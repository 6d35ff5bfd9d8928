/*
 * Drives the BrookKing screen, which lists the verses that carry a mark, through the VerseLists
 * helpers. Rows show book, chapter, commentary, summary and mark colour from BibleDatabase.
 * Context menu items copy, share as an image card, add favourites and remove the mark. A second
 * test checks that menu titles follow each row's own data after a recreate, and that a share goes
 * to an installed package.
 */
package jewish.bible.english.psalmbeginning;

import static jewish.bible.english.activities.VerseLists.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import database.BibleDatabase;
import jewish.bible.english.R;
import jewish.bible.english.activities.NotesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrookKingTest {

    private Context app;
    private BibleDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = BibleDatabase.getInstance(app);
        // Opened before each test so setMark can write before the screen loads.
        db.open();
    }

    @Test
    public void listsMarkedVersesInTheirColoursAndActsFromTheContextMenu() {
        db.setMark("1", app.getColor(R.color.mark_soft_pink));     // Genesis 1:1
        db.setMark("9", app.getColor(R.color.mark_soft_yellow));   // Psalm 23:1
        BrookKing screen = Robolectric.setupActivity(BrookKing.class);
        // Two marked verses, plus the header row the helper counts.
        ListView list = list(screen, R.id.uexceedinglyEsau, 2);

        assertEquals("Genesis", text(row(list, 1), R.id.verse_row_book));
        assertEquals("1:", text(row(list, 1), R.id.ver_chap));
        assertEquals("The same opening words begin John 1:1.", text(row(list, 1), R.id.verse_row_commentary));
        assertEquals("God creates the heaven and the earth", text(row(list, 1), R.id.verse_row_summary));
        assertEquals(app.getColor(R.color.mark_soft_pink), background(row(list, 1)));
        assertEquals(app.getColor(R.color.mark_soft_yellow), background(row(list, 2)));
        assertNull(text(row(list, 2), R.id.verse_row_commentary));

        // Picking item 7777 puts the row's summary on the clipboard.
        pick(list, 1, 7777);
        assertEquals("God creates the heaven and the earth", clip(screen));
        pick(list, 1, R.id.share_as_img);
        Intent card = shadowOf(screen).getNextStartedActivity();
        assertEquals(HiviteJerusalem.class.getName(), card.getComponent().getClassName());
        assertEquals(1, card.getIntExtra("b_id", 0));
        assertEquals(1, card.getIntExtra("c_number", 0));
        // ChapQuant carries the book's chapter count, 50 for Genesis.
        assertEquals(50, card.getIntExtra("ChapQuant", 0));
        pick(list, 1, R.id.fav);
        assertTrue(db.isFavorite("1"));
        pick(list, 1, R.id.mark);
        // Removing the mark reloads the list with one verse, so Psalm 23:1 moves up to position 1.
        list = list(screen, R.id.uexceedinglyEsau, 1);
        assertEquals(0, mark(app, 1));
        assertEquals("Psalms", text(row(list, 1), R.id.verse_row_book));

        Menu options = options(screen);
        assertFalse(options.findItem(R.id.menu_high).isVisible());
        // Clicking menu_notes must start NotesActivity.
        shadowOf(screen).clickMenuItem(R.id.menu_notes);
        assertEquals(NotesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contextMenuFollowsTheRowAndWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        // Mark value 1 is stored as given; here only which verses are marked matters.
        db.setMark("9", 1);    // Psalm 23:1: a summary, no commentary
        db.setMark("16", 1);   // Matthew 5:2: neither; a favourite
        db.toggleFavorite("16");
        // after a rotation, which hands the retained loader's list to the new screen
        BrookKing screen = Robolectric.buildActivity(BrookKing.class).setup().recreate().get();
        ListView list = list(screen, R.id.uexceedinglyEsau, 2);

        List<String> psalm = titles(menu(list, 1));
        assertTrue(psalm.contains("Copy summary"));
        assertTrue(psalm.contains("Add a note"));
        assertFalse(psalm.contains("Copy commentary"));
        assertTrue(psalm.contains("Add to favorites"));
        assertTrue(psalm.contains("Remove mark"));
        List<String> matthew = titles(menu(list, 2));
        assertFalse(matthew.contains("Copy summary"));
        // The psalm's row, bound again to Matthew, keeps no summary to copy.
        View reused = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
        assertEquals("", ((TextView) reused.findViewById(R.id.verse_row_summary)).getText().toString());
        assertTrue(matthew.contains("Note"));
        assertTrue(matthew.contains("Remove from favorites"));

        pick(list, 2, R.id.whats);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        // The share is pinned to the installed package, and its text begins with the reference
        // between asterisks.
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Matthew 5:2*"));
    }
}

/*
 * Drives NotesActivity on the shared BibleDatabase, where notes are saved by verse id. The list
 * shows book, note and summary. The bottom sheet copies a verse or opens it, and new intents with
 * a "From" extra reload the list with a message. The note editor dialog changes or deletes a note.
 * Like the favourites test, it uses the VerseLists helpers and rechecks the list with its expected
 * count after each change.
 */
package jewish.bible.english.activities;

import static jewish.bible.english.activities.VerseLists.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import database.BibleDatabase;
import jewish.bible.english.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import testing.Loop;

@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {

    private Context app;
    private BibleDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = BibleDatabase.getInstance(app);
        db.open();
    }

    @Test
    public void listsNotesActsFromTheSheetAndReportsAReload() {
        db.saveNote(9, "Still waters");   // Psalm 23:1
        ActivityController<NotesActivity> controller = Robolectric.buildActivity(NotesActivity.class).setup();
        NotesActivity screen = controller.get();
        ListView list = list(screen, R.id.uexceedinglyEsau, 1);

        assertEquals("Psalms", text(row(list, 1), R.id.verse_row_book));
        assertEquals("Still waters", text(row(list, 1), R.id.gdaughterinlaThem));
        assertEquals("\"The shepherd psalm\"", text(row(list, 1), R.id.verse_row_summary));
        pick(list, 1, R.id.mark);
        // tstrongerSatisfied copies the verse text itself to the clipboard.
        sheet(R.id.tstrongerSatisfied);
        assertEquals("The LORD is my shepherd; I shall not want.", clip(screen));
        pick(list, 1, R.id.mark);
        sheet(R.id.tappertainethSharply);
        // The started intent carries book id 19, chapter 23 and ChapQuant 150, the chapter count
        // of Psalms.
        Intent card = shadowOf(screen).getNextStartedActivity();
        assertEquals(19, card.getIntExtra("b_id", 0));
        assertEquals(23, card.getIntExtra("c_number", 0));
        assertEquals(150, card.getIntExtra("ChapQuant", 0));

        db.saveNote(1, "In the beginning");
        // newIntent reaches the running screen. "From" 1 reloads the list, which now holds two
        // notes, and shows the saved message.
        controller.newIntent(new Intent(app, NotesActivity.class).putExtra("From", 1));
        list = list(screen, R.id.uexceedinglyEsau, 2);
        // texts gathers every string under the decor view, so the message is found wherever it is
        // drawn.
        assertTrue(texts(screen.getWindow().getDecorView(), new ArrayList<>()).contains("Your note was saved."));
        controller.newIntent(new Intent(app, NotesActivity.class).putExtra("From", 2));
        // The "updated" message is searched for only after one second of main-looper time has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(texts(screen.getWindow().getDecorView(), new ArrayList<>()).contains("Your notes were updated."));

        // The notes item is hidden on its own screen; menu_fav opens FavoritesActivity.
        assertFalse(options(screen).findItem(R.id.menu_notes).isVisible());
        shadowOf(screen).clickMenuItem(R.id.menu_fav);
        assertEquals(FavoritesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everySwatchStoresItsColourIdAndTheListShowsIt() {
        db.saveNote(24, "The Word");
        // after a rotation, which hands the retained loader's list to the new screen
        NotesActivity screen = Robolectric.buildActivity(NotesActivity.class).setup().recreate().get();
        everySwatch(list(screen, R.id.uexceedinglyEsau, 1), 1, 24, app.getColor(R.color.lhastenethServants));
    }

    @Test
    public void noteEditorChangesAndRemovesTheNoteAndTheListFollows() {
        db.saveNote(24, "The Word");
        NotesActivity screen = Robolectric.setupActivity(NotesActivity.class);
        final ListView list = list(screen, R.id.uexceedinglyEsau, 1);

        pick(list, 1, R.id.note);
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        // The editor's view is the EditText, prefilled with the stored note.
        EditText input = (EditText) shadowOf(editor).getView();
        assertEquals("The Word", input.getText().toString());
        input.setText("In the beginning was the Word");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Loop.until polls because the row shows the new text only after the click has returned.
        Loop.until(() -> "In the beginning was the Word".equals(text(row(list, 1), R.id.gdaughterinlaThem)));
        assertEquals("In the beginning was the Word", db.readNote(24));

        pick(list, 1, R.id.note);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        list(screen, R.id.uexceedinglyEsau, 0);
        assertNull(db.readNote(24));
        assertTrue(texts(screen.getWindow().getDecorView(), new ArrayList<>()).contains("You have no notes yet."));
    }
}

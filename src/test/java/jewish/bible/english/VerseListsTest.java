/*
 * Tests the Favorites and Notes lists using Psalm 23:4, whose _id and columns are read from the
 * content provider. Each test seeds the database, opens a list screen, checks the row and the
 * intent a tap sends to Verses, then drives the row's context menu. menu picks an item by its
 * shown title and idles the main looper so the action finishes before assertions. note goes
 * through menu to the note dialog and presses the given button. tearDown walks the controller
 * through pause, stop and destroy, so every test must call open.
 */
package jewish.bible.english;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.text.ClipboardManager;
import android.view.*;
import android.widget.*;

import java.text.DateFormat;
import java.util.Date;

import database.BibleDatabase;
import testing.Loop;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class VerseListsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final BibleDatabase database = BibleDatabase.getInstance(app);
    /**
     * Read from the provider when JUnit builds the test instance, before any test body runs.
     */
    private final int id = Integer.parseInt(psalm23v4("_id"));
    private ActivityController<? extends Activity> controller;
    private Activity screen;
    private ListView list;

    private String psalm23v4(String column) {
        // Passes "23" in the selection slot and "19" in the sort-order slot of the query. It then
        // takes the row at position 3, the fourth, as verse 4 and returns the named column as a
        // string, e.g. "_id" or "mark". The cursor is closed before returning.
        Cursor verses = app.getContentResolver().query(Knees.versUri, null, "23", null, "19");
        verses.moveToPosition(3);
        String value = verses.getString(verses.getColumnIndexOrThrow(column));
        verses.close();
        return value;
    }

    private String text(int view) {
        // Always reads from list child 1, the row the tests seed and check.
        return ((TextView) list.getChildAt(1).findViewById(view)).getText().toString();
    }

    private void open(Class<? extends Activity> type) {
        controller = Robolectric.buildActivity(type).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.versiculosList);
        // Waits for more than one child because the verse row sits at child index 1.
        Loop.until(() -> list.getChildCount() > 1);
        assertEquals("Psalms", text(R.id.ver_book));
        assertEquals("23:", text(R.id.ver_chap));
        assertEquals("4", text(R.id.ver_num));
        // Tapping the row starts Verses with book 19, chapter 23, verse 4 and a "moRning" extra of
        // 150. The intent is read from the application's shadow.
        list.getChildAt(1).performClick();
        Intent verse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Verses.class.getName(), verse.getComponent().getClassName());
        assertEquals("Psalms", verse.getStringExtra("BookName"));
        // Joining the four extras gives a single failure message; a missing extra shows as 0.
        assertEquals("19 23 4 150", verse.getIntExtra("Book", 0) + " " + verse.getIntExtra("Chap", 0)
                + " " + verse.getIntExtra("Ver", 0) + " " + verse.getIntExtra("moRning", 0));
    }

    /** Opens the row's context menu through its menu icon and picks the item with that title. */
    private void menu(int title) {
        list.getChildAt(1).findViewById(R.id.ver_menu).performClick();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Compared with the string resource, so an item is found by the label shown, not by
            // its id.
            if (items.getItemAtPosition(i).toString().equals(app.getString(title))) {
                shadowOf(items).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An absent title fails the test at once, unlike VerseActionsTest.menuItem, which returns
        // null.
        throw new AssertionError("no item " + app.getString(title));
    }

    private void note(int button, String text) {
        menu(R.string.verses_note);
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(note).getView();
        // text is the note the dialog must show before editing. The input is then set with
        // surrounding spaces, and the positive case expects "Comfort" saved, so the save trims it.
        assertEquals(text, input.getText().toString());
        input.setText(" Comfort ");
        // The button decides the result: positive saves, while neutral removes the note, as
        // notesListAndActions checks.
        note.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void favoritesListAndActions() {
        // Seeded before open so the first load shows the favourite with 0xff00ff00 as its
        // ColorDrawable background.
        database.toggleFavorite(String.valueOf(id));
        database.setMark(String.valueOf(id), 0xff00ff00);
        open(Favorites.class);
        assertEquals(0xff00ff00, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        menu(R.string.verses_copy);
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertTrue(copied, copied.startsWith("Psalms 23:4 Yea, though I walk"));

        // A marked verse is unmarked at once; an unmarked one gets the colour picked in the sheet.
        menu(R.string.mark_del);
        // The mark column holds the colour as a decimal int string: "0" once unmarked, and the
        // value of juDgment after the sheet's blue button.
        assertEquals("0", psalm23v4("mark"));
        menu(R.string.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        assertEquals(String.valueOf(app.getColor(R.color.juDgment)), psalm23v4("mark"));

        note(AlertDialog.BUTTON_POSITIVE, "");
        assertEquals("Comfort", database.readNote(id));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        menu(R.string.verses_whats);
        Intent whats = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", whats.getPackage());
        assertEquals(copied, whats.getStringExtra(Intent.EXTRA_TEXT));

        menu(R.string.fav_del);
        assertFalse(database.isFavorite(String.valueOf(id)));
        // Removing the favourite drops the verse's row, and the list count falls to 1.
        Loop.until(() -> list.getCount() == 1);
    }

    @Test
    public void notesListAndActions() {
        database.saveNote(id, "Grace");
        open(Notes.class);
        assertEquals("Grace", text(R.id.ver_nota));
        // The row shows today's date in the default date format, since the note was saved during
        // this test.
        assertEquals(DateFormat.getDateInstance().format(new Date()), text(R.id.note_date));

        menu(R.string.verses_fav);
        assertTrue(database.isFavorite(String.valueOf(id)));
        menu(R.string.verses_share);
        // Share starts a chooser, so the text is read from its EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Psalms 23:4 Yea, though I walk"));

        // The dialog shows the note; removing it empties the list.
        note(AlertDialog.BUTTON_NEUTRAL, "Grace");
        // After the neutral button the note is gone: readNote returns null and the row leaves the
        // list.
        assertNull(database.readNote(id));
        Loop.until(() -> list.getCount() == 1);
    }
}

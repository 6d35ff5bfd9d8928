/*
 * Tests the verse actions of the Verses screen, opened at Genesis 1 with helpers from VersesTest.
 * A row tap opens a bottom sheet whose colour buttons mark the verse, and a second tap unmarks it.
 * The row's context menu, reached through menuItem, marks, favourites, adds a note, copies and
 * shares. Within each test the steps depend on one another: the favourite toggles twice, and the
 * text copied to the clipboard becomes the expected payload for the later share and WhatsApp
 * intents. VersesListenTest reuses menuItem.
 */
package jewish.bible.english;

import static jewish.bible.english.VersesTest.background;
import static jewish.bible.english.VersesTest.color;
import static jewish.bible.english.VersesTest.genesis1;
import static jewish.bible.english.VersesTest.open;
import static jewish.bible.english.VersesTest.row;
import static jewish.bible.english.VersesTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import database.BibleDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.Loop;

/** Verse actions (J7): marks by tap and context menu through the bottom sheet, and the context menu's actions. */
@RunWith(RobolectricTestRunner.class)
public class VerseActionsTest {

    /** Opens a row's context menu by its icon and picks the item with this id; null when not offered. */
    static MenuItem menuItem(Verses verses, int position, int itemId) {
        // position indexes the list's current children, not the adapter, so only rows already laid
        // out can be used.
        ListView list = verses.findViewById(android.R.id.list);
        list.getChildAt(position).findViewById(R.id.ver_menu).performClick();
        // The menu is taken as the latest dialog, so the icon click must show it synchronously;
        // each of its list entries is a MenuItem.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                // The click runs the item's action. The item is returned so callers can read the
                // title it was offered with, e.g. mark versus mark_del.
                items.performItemClick(null, i, i);
                return (MenuItem) items.getItemAtPosition(i);
            }
        }
        // When the id is not offered, the menu is dismissed so no menu stays showing for the next
        // step.
        ShadowDialog.getLatestDialog().dismiss();
        return null;
    }

    @Test
    public void tapAndContextMenuMarkWithTheSheetColourAndUnmark() {
        Verses verses = open(genesis1());
        ListView list = verses.findViewById(android.R.id.list);
        // A plain tap on the unmarked row 1 opens the colour sheet instead of acting at once.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        // Picking green closes the sheet. The background is then polled until it equals
        // R.color.daughTer, since the mark is applied and redrawn after the click.
        sheet.findViewById(R.id.green).performClick();
        assertFalse(sheet.isShowing());
        Loop.until(() -> background(list.getChildAt(1)) == color(R.color.daughTer));
        // Tapping the now-marked row again removes the mark, and the background returns to
        // colorWhite.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Loop.until(() -> background(list.getChildAt(1)) == color(R.color.colorWhite));

        // On an unmarked row the item is titled mark, and choosing it opens the sheet; the sheet's
        // skyblue button gives thEmselves.
        assertEquals(verses.getString(R.string.mark), menuItem(verses, 2, R.id.mark).getTitle().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.skyblue).performClick();
        Loop.until(() -> background(list.getChildAt(2)) == color(R.color.thEmselves));
        // Once the row is marked, the same item id is titled mark_del, and picking it clears the
        // mark.
        assertEquals(verses.getString(R.string.mark_del), menuItem(verses, 2, R.id.mark).getTitle().toString());
        Loop.until(() -> background(list.getChildAt(2)) == color(R.color.colorWhite));
    }

    @Test
    public void contextMenuFavouriteNoteCopyShareWhatsAppFacebook() {
        Verses verses = open(genesis1());
        BibleDatabase database = BibleDatabase.getInstance(verses);
        // sackCloth holds the verse id as text; it is used as a String key for favourites and
        // parsed to an int for notes.
        String id = ((TextView) row(verses, 1).findViewById(R.id.sackCloth)).getText().toString();

        // fav toggles: the first pick adds the favourite, and the second, now titled fav_del,
        // removes it.
        menuItem(verses, 1, R.id.fav);
        assertTrue(database.isFavorite(id));
        assertEquals(verses.getString(R.string.fav_del), menuItem(verses, 1, R.id.fav).getTitle().toString());
        assertFalse(database.isFavorite(id));

        menuItem(verses, 1, R.id.note);
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(note).getView()).setText("Read it again");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Read it again", database.readNote(Integer.parseInt(id)));

        menuItem(verses, 1, R.id.copy);
        // Copy places "Genesis 1:1", a newline and the quoted verse on the clipboard; that string
        // is what the share and WhatsApp intents must carry.
        String copied = verses.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.startsWith("Genesis 1:1\n\"In the beginning"));

        menuItem(verses, 1, R.id.share);
        // Share starts a chooser, so the actual send intent is its EXTRA_INTENT.
        Intent share = started(verses).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(copied, share.getStringExtra(Intent.EXTRA_TEXT));

        // Without the com.whatsapp package the whats item is not offered and menuItem returns
        // null. Installing a PackageInfo in the shadow package manager makes the item appear, and
        // it then targets that package directly.
        assertNull(menuItem(verses, 1, R.id.whats));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(verses.getPackageManager()).installPackage(whatsApp);
        menuItem(verses, 1, R.id.whats);
        Intent whats = started(verses);
        assertEquals("com.whatsapp", whats.getPackage());
        assertEquals(copied, whats.getStringExtra(Intent.EXTRA_TEXT));

        ((ListView) verses.findViewById(android.R.id.list)).getChildAt(1).findViewById(R.id.share_fb).performClick();
        Intent facebook = started(verses).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).contains("Genesis 1:1 “In the beginning"));
    }
}

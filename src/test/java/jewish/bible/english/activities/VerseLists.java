/*
 * Static helpers that drive a verse list screen in Robolectric tests the way a user would. They
 * wait for the list's adapter to fill, then read a row's texts and background colour. They open a
 * row's menu button to get its context menu dialog and click an item in it, tap a swatch on the
 * colour sheet dialog, and read back the stored mark and the clipboard text. Each action idles the
 * main looper so its effects have run before the caller asserts, and everySwatch chains pick,
 * sheet, shown and mark into one round trip per swatch.
 */
package jewish.bible.english.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import database.BibleDatabase;
import jewish.bible.english.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import testing.Loop;

/** Drives the three verse lists as a user does: the row's menu button, its context menu, the colour sheet. */
public final class VerseLists {

    private VerseLists() {
    }

    /** The list once it shows the header and the given number of verses. */
    public static ListView list(Activity activity, int listId, int verses) {
        final ListView list = activity.findViewById(listId);
        // The adapter counts one extra item for the header, so two verses means a count of three.
        // The wait ends only once the adapter is set and that exact count is reached.
        Loop.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == verses + 1);
        // Advances the main looper's clock by 400 ms so that work posted with a delay while the
        // list filled has run before rows are read.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        return list;
    }

    public static View row(ListView list, int position) {
        // getChildAt counts from the first visible row, so the adapter position is shifted by it.
        // A row outside the visible range gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A text view that is not visible gives null rather than its old text, so callers can
        // assert that a field is absent.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    public static int background(View view) {
        // Casts without a check, so a background that is not a plain colour drawable throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Background of the row as bound now from the list's cursor. */
    public static int shown(ListView list, int position) {
        // Passing null as the convertView makes the adapter build and bind a fresh row, so the
        // colour reflects the cursor now rather than what the visible child last drew.
        return background(list.getAdapter().getView(position, null, list));
    }

    /** Taps the row's menu button and returns the context menu shown. */
    public static AlertDialog menu(ListView list, int position) {
        row(list, position).findViewById(R.id.verse_row_menu).performClick();
        // The tap is expected to show an AlertDialog at once, and the latest dialog Robolectric
        // recorded is taken as that menu.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static List<String> titles(AlertDialog menu) {
        List<String> titles = new ArrayList<>();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Each entry of the dialog's list is a MenuItem, so the titles come out in menu order.
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Picks an item of the row's context menu. */
    public static void pick(ListView list, int position, int itemId) {
        AlertDialog menu = menu(list, position);
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                // The item is found by id, not by title, and clicked by its index in the dialog's
                // list.
                shadowOf(menu).clickOnItem(i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no entry carries the id; the message lists the titles that were
        // offered.
        throw new AssertionError("no item " + itemId + " in " + titles(menu));
    }

    /** Taps a button of the colour sheet shown now. */
    public static View sheet(int buttonId) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog is not showing, which catches a pick that opened no sheet.
        assertTrue(sheet.isShowing());
        View button = sheet.findViewById(buttonId);
        button.performClick();
        shadowOf(getMainLooper()).idle();
        // The button is returned so the caller can read the swatch's own colour.
        return button;
    }

    public static int mark(Context context, int verseId) {
        // Reads the mark column directly. longForQuery throws if no row has this id, and
        // everySwatch treats a zero as unmarked.
        return (int) DatabaseUtils.longForQuery(BibleDatabase.getInstance(context).getReadableDatabase(),
                "SELECT mark FROM verses WHERE _id = ?", new String[]{String.valueOf(verseId)});
    }

    public static String clip(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Takes the first item of the primary clip, so it fails if nothing has been copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The options menu as the screen builds it. */
    public static Menu options(Activity activity) {
        // A PopupMenu supplies a real Menu for the screen to fill, so item visibility can be
        // checked without showing an action bar.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Every text shown on the screen (snackbars included). */
    public static List<String> texts(View view, List<String> found) {
        // isShown also requires every ancestor to be visible, so hidden texts are skipped.
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Marks the row's verse with each swatch of the sheet in turn, then unmarks it: the verse stores
     * the swatch's colour and the list shows it, then the plain one.
     */
    public static void everySwatch(ListView list, int position, int verseId, int plain) {
        // Ten swatches, each checked in one mark and unmark round trip.
        int[] swatches = {R.id.gray, R.id.blue, R.id.pink, R.id.skyblue, R.id.marineblue,
                R.id.yellow, R.id.orange, R.id.violet, R.id.green, R.id.brown};
        for (int i = 0; i < swatches.length; i++) {
            // On an unmarked verse the mark item opens the colour sheet. On a marked verse the
            // same item removes the mark, which the second pick below relies on.
            pick(list, position, R.id.mark);
            final int colour = background(sheet(swatches[i]));
            // Waits until a freshly bound row shows the colour, then lets delayed work settle
            // before reading the database.
            Loop.until(() -> shown(list, position) == colour);
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            assertEquals(colour, mark(list.getContext(), verseId));
            pick(list, position, R.id.mark);
            Loop.until(() -> shown(list, position) == plain);
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            assertEquals(0, mark(list.getContext(), verseId));
        }
    }
}

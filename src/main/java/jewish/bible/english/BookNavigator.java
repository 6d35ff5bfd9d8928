/*
 * Book picker. showBooks reads all books from the Knees provider and formats each name for the
 * translation. It builds parallel id and name lists whose shared index links a tapped row to its
 * book. The chapters screen given to the constructor then opens with that book's id and formatted
 * name.
 */
package jewish.bible.english;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * The book picker of both generations' chapters screens (marks.MarkList hands on to it): a list of
 * the books from the provider, the current one checked. Choosing a book opens its chapters.
 */
public class BookNavigator {

    private final Activity activity;
    private final Class<? extends Activity> chaptersScreen;
    // Null: the support generation's translation key, read when the picker opens.
    private final String translationKey;

    public BookNavigator(Activity activity) {
        // The one-argument form targets the support Chapters screen and reads the translation from
        // preferences.
        this(activity, Chapters.class, null);
    }

    public BookNavigator(Activity activity, Class<? extends Activity> chaptersScreen, String translationKey) {
        this.activity = activity;
        this.chaptersScreen = chaptersScreen;
        this.translationKey = translationKey;
    }

    /** currentBook is the book id, or null when no book is open. */
    public AlertDialog showBooks(Integer currentBook) {
        final ArrayList<Integer> bookIds = new ArrayList<>();
        final ArrayList<String> bookNames = new ArrayList<>();
        // The names are shown and sent as the home screens do: formatted for the user's translation.
        final String translation = translationKey != null ? translationKey
                : activity.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getString("whosoevEr", "DEFAULT");
        final AppUtils utils = new AppUtils();
        // -1 leaves no row checked, which happens when currentBook is null or not among the books.
        int checked = -1;

        Cursor cursor = activity.getContentResolver().query(Knees.booksUri, null, null, null, null);
        // A null cursor leaves both lists empty, and the dialog then shows only its title and
        // cancel button.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                // id is an int, so currentBook is unboxed and compared by value.
                if (currentBook != null && currentBook == id) {
                    // The size before the add is the position this book is about to take.
                    checked = bookIds.size();
                }
                bookIds.add(id);
                bookNames.add(utils.formatText(cursor.getString(cursor.getColumnIndexOrThrow("nombre")), translation));
            }
            cursor.close();
        }

        return new AlertDialog.Builder(activity)
                .setTitle(R.string.books_title)
                .setSingleChoiceItems(bookNames.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes both lists, so bookIds.get(which) and bookNames.get(which)
                        // describe the same book.
                        dialog.dismiss();
                        Intent intent = new Intent(activity, chaptersScreen);
                        intent.putExtra("Book", bookIds.get(which).intValue());
                        intent.putExtra("BookName", bookNames.get(which));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.note_cancel, null)
                .show();
    }
}

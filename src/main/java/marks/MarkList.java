package marks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import jewish.bible.english.Bible;
import jewish.bible.english.R;
import jewish.bible.english.aboutburden.AppHelper;
import jewish.bible.english.aboutburden.GileadCountry;
import jewish.bible.english.psalmbeginning.PeopleAbominations;

/**
 * Book picker of the chapters screen: a list of every book with the current one checked.
 * Choosing a book opens its chapters.
 */
public class MarkList {

    public static final MarkList INSTANCE = new MarkList();

    private AlertDialog dialog;

    private MarkList() {
    }

    /** Shows the picker over the given screen; bookId (may be null) is the book checked. */
    public void start(final Context context, Integer bookId) {
        stop();
        final ArrayList<Integer> ids = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();
        int checked = -1;
        Cursor cursor = context.getContentResolver().query(GileadCountry.getInstance().bookUri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                if (bookId != null && id == bookId) {
                    checked = ids.size();
                }
                ids.add(id);
                // The same name the home grid shows, so the chapters screen gets the same title.
                names.add(AppHelper.instance.formatText(cursor.getString(cursor.getColumnIndexOrThrow("nombre")),
                        Bible.translationName));
            }
            cursor.close();
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.bookgrid_pick_book)
                .setSingleChoiceItems(names.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        stop();
                        Intent intent = new Intent(context, PeopleAbominations.class);
                        intent.putExtra("Book", (int) ids.get(which));
                        intent.putExtra("BookName", names.get(which));
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    /** Dismisses the picker if it is showing. */
    public void stop() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}

/*
 * Opens a dialog with a verse's stored note, saves the trimmed text or removes the note, and then
 * restarts loader 0 of the host activity so the screen queries again. openNote reads the note
 * through the shared BibleDatabase instance, which it opens first. The button listeners run later,
 * after the dialog is shown, and reuse that same opened instance. reload acts only when the host
 * is both a FragmentActivity and loader callbacks, so any other host still saves but is not
 * refreshed.
 */
package jewish.bible.english;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import database.BibleDatabase;

/**
 * The note dialog of a verse: writes, changes or removes the user's note. Built as a field
 * initialiser, so the constructor only keeps the activity.
 */
public class NoteEditor {

    private final Activity activity;

    public NoteEditor(Activity activity) {
        this.activity = activity;
    }

    /** Shows the verse's note (empty when it has none) in an editable dialog. */
    public void openNote(final int verseId) {
        // The database is opened before readNote, and the listeners below capture this same opened
        // instance rather than fetching one again.
        final BibleDatabase database = BibleDatabase.getInstance(activity);
        database.open();
        final String note = database.readNote(verseId);

        final EditText input = new EditText(activity);
        input.setHint(R.string.note_hint);
        input.setMinLines(3);
        if (note != null) {
            input.setText(note);
            // This puts the cursor after the last character, for example at 12 for a 12-character
            // note, so typing adds to the end.
            input.setSelection(note.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.note_title)
                .setView(input)
                .setPositiveButton(R.string.note_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty text removes the note.
                        database.saveNote(verseId, input.getText().toString().trim());
                        // The reload comes after the save, so the restarted loader reads the new
                        // note.
                        reload();
                    }
                })
                .setNegativeButton(R.string.note_cancel, null);

        // Removing is offered only for a verse that has a note.
        if (note != null) {
            builder.setNeutralButton(R.string.note_remove, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Null is passed here instead of the edited text, so removing ignores anything
                    // typed in the box.
                    database.saveNote(verseId, null);
                    reload();
                }
            });
        }

        builder.show();
    }

    /** Restarts the screen's loader 0, so its list and marks show the change. */
    @SuppressWarnings("unchecked")
    private void reload() {
        // Both checks guard the casts below, and a host lacking either is left as it is. The
        // unchecked cast relies on the host's callbacks delivering a Cursor.
        if (activity instanceof FragmentActivity && activity instanceof LoaderManager.LoaderCallbacks) {
            ((FragmentActivity) activity).getSupportLoaderManager()
                    .restartLoader(0, null, (LoaderManager.LoaderCallbacks<Cursor>) activity);
        }
    }
}

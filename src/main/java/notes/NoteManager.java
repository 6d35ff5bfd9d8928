/*
 * Keeps the NoteEditor of the latest addNote call reachable until clear is called. Each call makes
 * a new editor tied to the given screen, replacing any earlier one.
 */
package notes;

import android.app.Activity;
import android.content.Context;

import jewish.bible.english.NoteEditor;

/**
 * Opens the note editor of a verse for the AndroidX list screens. The editor saves the note and
 * then restarts the screen's loader 0; those screens' onCreateLoader ignores the id and returns
 * the list's own query, so the new cursor is swapped into the list and it shows the change.
 */
public class NoteManager {

    public static final NoteManager INSTANCE = new NoteManager();

    private NoteEditor editor;

    private NoteManager() {
    }

    /** context is the screen; sourceScreen tells which (1 favourites, 2 notes, 3 highlights). */
    public void addNote(Context context, int verseId, int sourceScreen) {
        // context must be an Activity, or the cast throws; any earlier editor is replaced, not
        // closed.
        editor = new NoteEditor((Activity) context);
        editor.openNote(verseId);
    }

    /** Called when the screen that added a note ends: lets go of the editor and its screen. */
    public void clear() {
        editor = null;
    }
}

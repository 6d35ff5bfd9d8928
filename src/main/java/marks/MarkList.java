/*
 * Keeps at most one book-picker dialog open. Each start dismisses any picker still showing before
 * BookNavigator builds a new one, and stop drops the dialog reference.
 */
package marks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import jewish.bible.english.Bible;
import jewish.bible.english.BookNavigator;
import jewish.bible.english.psalmbeginning.PeopleAbominations;

/**
 * Book picker of the chapters screen: the same picker as the support generation's, opening the
 * chosen book in PeopleAbominations.
 */
public class MarkList {

    public static final MarkList INSTANCE = new MarkList();

    private AlertDialog dialog;

    private MarkList() {
    }

    /** Shows the picker over the given screen; bookId (may be null) is the book checked. */
    public void start(Context context, Integer bookId) {
        stop();
        // context must be an Activity, or the cast throws ClassCastException. The returned dialog
        // is kept so that the next start or stop can dismiss it.
        dialog = new BookNavigator((Activity) context, PeopleAbominations.class, Bible.translationName).showBooks(bookId);
    }

    /** Dismisses the picker if it is showing. */
    public void stop() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}

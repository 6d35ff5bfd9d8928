/*
 * Passes its arguments unchanged to SimpleCursorAdapter, which binds each cursor column named in
 * from to the view id at the same index in to.
 */
package jewish.bible.english;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Cursor adapter of the book, chapter and verse lists. The screens subclass it to style each row
 * in getView; every cursor fed to it needs an "_id" column.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}

/*
 * Verse list adapter in which SimpleCursorAdapter binds the columns, while newView builds a
 * VerseViewHolder once per created row. The three bound views are found through the column-to-view
 * mapping and the rest by fixed ids. Screens then read the holder from the row's tag instead of
 * searching the row on every bind.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import jewish.bible.english.R;

/**
 * Cursor adapter of the verse lists (favourites, highlights, notes). The screens subclass it to
 * style each row in getView; every row carries a VerseViewHolder as its tag. The views bound to
 * "texto", "numero" and "capitulo" are the holder's verse text, verse number and chapter; the
 * other parts of the row have the same ids in every row layout.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    /**
     * Kept so that boundView can look a view up by column name.
     */
    private final String[] from;
    private final int[] to;

    /** screenKind tells the calling screen (0 favourites, 1 highlights, 2 notes); rows are built alike. */
    public VerseAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int screenKind) {
        super(context, layout, c, from, to, flags);
        this.from = from;
        this.to = to;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent inflates the layout. newView runs only for new rows, so recycled rows keep
        // this holder as their tag.
        View row = super.newView(context, cursor, parent);
        VerseViewHolder holder = new VerseViewHolder();
        holder.verseText = row.findViewById(boundView("texto"));
        holder.verseNumber = row.findViewById(boundView("numero"));
        holder.chapterNumber = row.findViewById(boundView("capitulo"));
        holder.bookName = row.findViewById(R.id.verse_row_book);
        holder.commentary = row.findViewById(R.id.verse_row_commentary);
        holder.noteSummary = row.findViewById(R.id.verse_row_summary);
        holder.menuButton = row.findViewById(R.id.verse_row_menu);
        holder.shareButton = row.findViewById(R.id.verse_row_share);
        row.setTag(holder);
        return row;
    }

    /** The id of the view the column is bound to (0 if the column is not bound). */
    private int boundView(String column) {
        // Linear scan in which the first match wins. For example, from {"texto","numero"} with to
        // {A, B} gives B for "numero". A column that is not in from yields 0.
        for (int i = 0; i < from.length; i++) {
            if (from[i].equals(column)) {
                return to[i];
            }
        }
        return 0;
    }

    /** The views of one row, kept as the row's tag. */
    public static class VerseViewHolder {
        public TextView verseText;
        public TextView verseNumber;
        public TextView chapterNumber;
        public TextView bookName;
        public TextView commentary;
        public TextView noteSummary;
        public ImageView menuButton;
        public ImageView shareButton;
    }
}

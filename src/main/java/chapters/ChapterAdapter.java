/*
 * Chapter grid adapter whose newView finds the view of the first bound column once and stores it
 * in a ViewHolder tag, which recycled cells keep.
 */
package chapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Chapter grid adapter: binds the columns as SimpleCursorAdapter does and tags each cell with a
 * ViewHolder, so a screen can restyle the chapter number in getView.
 */
public class ChapterAdapter extends SimpleCursorAdapter {

    /** The cell's tag: the view the first column (the chapter number) is bound to. */
    public static class ViewHolder {
        public TextView chapterText;
    }

    public ChapterAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        // mTo[0] is the first id passed as to, so the adapter needs at least one bound column or
        // this index fails.
        holder.chapterText = view.findViewById(mTo[0]);
        view.setTag(holder);
        return view;
    }
}

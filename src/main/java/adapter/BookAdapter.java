/*
 * Book grid adapter built on SimpleCursorAdapter. The parent binds each column to its view, and
 * every bound text passes through setViewText for translation. bindView then restyles the first
 * bound view by comparing the row's _id with the saved "lastBook".
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jewish.bible.english.Bible;
import jewish.bible.english.R;
import jewish.bible.english.aboutburden.AppHelper;

/**
 * Book grid adapter: binds the columns as SimpleCursorAdapter does, shows each name in the
 * translation chosen in the settings and marks the book opened last ("lastBook").
 */
public class BookAdapter extends SimpleCursorAdapter {

    /** What a screen does with a chosen book; the home screen only keeps a field of this type. */
    public interface Callback {
    }

    private final AppHelper helper = AppHelper.instance;

    public BookAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void setViewText(TextView v, String text) {
        // Every bound column goes through formatText, not only the name. The translation is read
        // from Bible.translationName at bind time, so a changed translation shows once rows are
        // bound again.
        super.setViewText(v, helper.formatText(text, Bible.translationName));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // The home screen writes "lastBook" on every tap, so it is read again for each row.
        int lastBook = helper.getPrefs(context, "BookAdapter").getInt("lastBook", 0);
        // getColumnIndexOrThrow makes a cursor without "_id" fail here instead of quietly
        // highlighting nothing.
        boolean last = cursor.getInt(cursor.getColumnIndexOrThrow("_id")) == lastBook;
        TextView name = view.findViewById(mTo[0]);
        // Both branches set the background and the colour, so a recycled row that once held the
        // last book loses its highlight.
        name.setBackground(ContextCompat.getDrawable(context, last ? R.drawable.blossom_israel : R.drawable.victual_joy));
        name.setTextColor(last ? Color.WHITE : ContextCompat.getColor(context, R.color.rmessengersHim));
    }
}

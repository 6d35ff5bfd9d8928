/*
 * Shows a single-choice list of the offered text sizes with the saved one checked and stores the
 * pick in the shared preferences. It then finishes the activity and starts Verses again with the
 * extras passed to show, so the reader returns to the same place. Those arguments are the only
 * state carried into the new screen, so callers must pass the screen's current values.
 */
package jewish.bible.english;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Text-size picker of the reading screen. The size is saved as "fontSize" (0 is the default
 * size) and the screen is opened again with the same extras, so every row is drawn at the new
 * size.
 */
public class TextSizeDialog {

    // Sizes in sp offered to the reader; 0 keeps the layout's own sizes.
    private static final int[] SIZES = new int[]{0, 14, 16, 18, 20, 22, 24, 28};

    private final Activity activity;

    public TextSizeDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final Integer selectedVerse, final Integer bookNumber, final Integer chapterNumber,
                     final Integer chapterCount, final String bookName, final Integer daily) {
        final SharedPreferences prefs = activity.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        int fontSize = prefs.getInt("fontSize", 0);

        String[] labels = new String[SIZES.length];
        // This stays -1, which leaves no item checked, when the saved size is not in SIZES, for
        // example 15.
        int checked = -1;
        for (int i = 0; i < SIZES.length; i++) {
            // Size 0 gets the translated label for the default; the other sizes show as plain
            // numbers.
            labels[i] = SIZES[i] == 0 ? activity.getString(R.string.text_size_default) : String.valueOf(SIZES[i]);
            if (SIZES[i] == fontSize) {
                checked = i;
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.text_size_title)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply writes to disk later, but the in-memory preferences already hold
                        // the new size when the restarted screen reads it.
                        prefs.edit().putInt("fontSize", SIZES[which]).apply();
                        dialog.dismiss();

                        Intent verses = new Intent(activity, Verses.class);
                        verses.putExtra("Ver", selectedVerse);
                        verses.putExtra("Book", bookNumber);
                        verses.putExtra("Chap", chapterNumber);
                        // The chapter count travels under the key "moRning", the same key
                        // openVerse uses.
                        verses.putExtra("moRning", chapterCount);
                        verses.putExtra("BookName", bookName);
                        verses.putExtra("Daily", daily);
                        // Finishing before starting the new screen leaves only one reading screen
                        // in the back stack.
                        activity.finish();
                        activity.startActivity(verses);
                    }
                })
                .show();
    }
}

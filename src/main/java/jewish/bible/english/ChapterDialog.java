/*
 * Builds the chapter grid. On a tap it saves the chapter as the book's last one read, closes the
 * dialog and replaces the current screen with Verses.
 */
package jewish.bible.english;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

/**
 * Chapter picker of one book: a grid of the numbers 1 to the book's chapter count. Picking one
 * opens Verses at that chapter with the extras it reads (Book, Chap, moRning, BookName).
 */
public class ChapterDialog {

    private final Activity activity;

    // Built as a field initialiser of the screen, so it only keeps the activity until show runs.
    public ChapterDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final Integer bookNumber, final Integer chapterCount, final String bookName) {
        // chapterCount is unboxed here: null throws, and 0 gives an empty grid.
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) {
            // Labels start at 1, so a count of 3 gives "1", "2" and "3".
            chapters[i] = String.valueOf(i + 1);
        }

        GridView grid = (GridView) activity.getLayoutInflater().inflate(R.layout.chapter_dialog, null);
        grid.setAdapter(new ArrayAdapter<>(activity, R.layout.chapter_dialog_item, chapters));

        // The dialog is created before the listener is set, so the listener can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(bookName)
                .setView(grid)
                .create();

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are 0-based, so position 0 is chapter 1.
                int chapter = position + 1;
                // The chapter opened is saved as the last one read, under the same "last" plus
                // book name key that Chapters and the previous/next moves write.
                SharedPreferences prefs = activity.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
                // The chapter is stored as text and written asynchronously through apply.
                prefs.edit().putString("last" + bookName, String.valueOf(chapter)).apply();

                Intent verses = new Intent(activity, Verses.class);
                verses.putExtra("Book", bookNumber);
                verses.putExtra("Chap", chapter);
                // moRning receives the book's chapter count, not a chapter number.
                verses.putExtra("moRning", chapterCount);
                verses.putExtra("BookName", bookName);
                dialog.dismiss();
                // The picked chapter takes the place of the one on screen.
                activity.finish();
                activity.startActivity(verses);
            }
        });

        dialog.show();
    }
}

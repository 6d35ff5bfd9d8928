/*
 * Robolectric tests of the Bible content provider and the BibleDatabase helper against the
 * application context. The first test checks the fixed counts and texts served for books, chapters
 * and verses. The second writes highlights, favourites and notes through one database instance and
 * checks they appear through the provider. The third checks the verse-of-the-day, lookup and
 * chapter-search methods. The column helper runs every provider query and collects one column as
 * strings, so all assertions compare plain strings.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jewish.bible.english.aboutburden.GileadCountry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BibleDatabaseTest {

    private Context context;
    private ContentResolver resolver;
    /**
     * Holds the content URIs of each list the provider serves.
     */
    private GileadCountry uris;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        uris = GileadCountry.getInstance();
    }


    /**
     * Fails with the URI as the message when the provider returns no cursor, and
     * getColumnIndexOrThrow fails when the column is absent. selection and sortOrder pass straight
     * through; the verse and chapter URIs read them as chapter and book numbers.
     */
    private List<String> column(Uri uri, String selection, String sortOrder, String name) {
        Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
        assertNotNull(uri.toString(), cursor);
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    @Test
    public void providerServesBooksChaptersAndVerses() {
        // 66 books numbered 1 to 66 in order; the old and new lists split them at 39/40, with
        // Genesis and Matthew first.
        List<String> books = column(uris.bookUri, null, null, "_id");
        assertEquals(66, books.size());
        assertEquals("1", books.get(0));
        assertEquals("66", books.get(65));
        assertEquals("Genesis", column(uris.bookUri, null, null, "nombre").get(0));

        List<String> older = column(uris.booksOldUri, null, null, "_id");
        List<String> newer = column(uris.booksNewUri, null, null, "_id");
        assertEquals(39, older.size());
        assertEquals("39", older.get(38));
        assertEquals("40", newer.get(0));
        assertEquals("Matthew", column(uris.booksNewUri, null, null, "nombre").get(0));
        assertEquals(66, older.size() + newer.size());

        // For chapterUri the sortOrder argument picks the book: book 19 gives 150 chapters
        // numbered 1 to 150, and book 1 gives 50.
        List<String> psalms = column(uris.chapterUri, null, "19", "capitulo");
        assertEquals(150, psalms.size());
        assertEquals("1", psalms.get(0));
        assertEquals("150", psalms.get(149));
        assertEquals(50, column(uris.chapterUri, null, "1", "_id").size());

        // For verseUri, selection is the chapter and sortOrder the book. So "1","1" is Genesis 1,
        // which holds exactly verses 1 to 5 here, unmarked (mark "0").
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), column(uris.verseUri, "1", "1", "numero"));
        assertEquals("In the beginning God created the heaven and the earth.",
                column(uris.verseUri, "1", "1", "texto").get(0));
        assertEquals("0", column(uris.verseUri, "1", "1", "mark").get(0));
        assertEquals("1", column(uris.verseUri, "5", "40", "bis").get(1));
        assertEquals("0", column(uris.verseUri, "5", "40", "bis").get(0));
        // Book 19, chapter 23 has six verses; the second test uses its fourth.
        assertEquals(6, column(uris.verseUri, "23", "19", "_id").size());

        // The user lists start empty. A path the provider does not know gives a null cursor rather
        // than an exception.
        assertEquals(0, column(uris.favoriteUri, null, null, "_id").size());
        assertEquals(0, column(uris.noteUri, null, null, "notas").size());
        assertEquals(0, column(uris.highlightUri, null, null, "mark").size());
        assertNull(resolver.query(Uri.parse("content://jewish.bible.english/other"), null, null, null, null));
    }

    @Test
    public void marksFavouritesAndNotesShowInTheLists() {
        // A screen's own instance writes; the provider's shared instance reads.
        BibleDatabase database = new BibleDatabase(context);
        database.open();
        // Index 3 is the fourth verse of book 19, chapter 23, so the favourite list later reports
        // book 19, chapter 23, number 4.
        String id = column(uris.verseUri, "23", "19", "_id").get(3);

        // A non-zero colour returns true and lists the verse as highlighted with that colour, also
        // shown in its mark column. Setting 0 returns false and removes it.
        assertTrue(database.setMark(id, -16776961));
        assertEquals(Arrays.asList(id), column(uris.highlightUri, null, null, "_id"));
        assertEquals("-16776961", column(uris.highlightUri, null, null, "mark").get(0));
        assertEquals("-16776961", column(uris.verseUri, "23", "19", "mark").get(3));
        assertFalse(database.setMark(id, 0));
        assertEquals(0, column(uris.highlightUri, null, null, "_id").size());

        assertFalse(database.isFavorite(id));
        // toggleFavorite returns the new state. Reading back through getInstance shows that a
        // write from the separate instance is visible to the shared one.
        assertTrue(database.toggleFavorite(id));
        assertTrue(BibleDatabase.getInstance(context).isFavorite(id));
        assertEquals("19", column(uris.favoriteUri, null, null, "libro").get(0));
        assertEquals("23", column(uris.favoriteUri, null, null, "capitulo").get(0));
        assertEquals("4", column(uris.favoriteUri, null, null, "numero").get(0));
        assertFalse(database.toggleFavorite(id));
        assertEquals(0, column(uris.favoriteUri, null, null, "_id").size());

        // A saved note is listed with its verse id and today's date in the default DateFormat.
        // Saving an empty string deletes it, so readNote returns null and the list empties.
        database.saveNote(Integer.parseInt(id), "Comfort");
        assertEquals("Comfort", database.readNote(Integer.parseInt(id)));
        assertEquals("Comfort", column(uris.noteUri, null, null, "notas").get(0));
        assertEquals(DateFormat.getDateInstance().format(new Date()), column(uris.noteUri, null, null, "date").get(0));
        assertEquals(id, column(uris.noteUri, null, null, "_id").get(0));
        database.saveNote(Integer.parseInt(id), "");
        assertNull(database.readNote(Integer.parseInt(id)));
        assertEquals(0, column(uris.noteUri, null, null, "notas").size());
        database.close();
    }

    @Test
    public void versesOfTheDayLookupsAndSearch() {
        // This test works through the shared instance.
        BibleDatabase database = BibleDatabase.getInstance(context);
        database.open();

        // The daily verse is five strings: 0 and 4 match columns 1 and 2 of getVerses, 1 is the
        // book, 2 the chapter and 3 the book name. Two calls in a row return the same list.
        ArrayList<String> daily = database.getDailyVerse();
        assertEquals(5, daily.size());
        assertEquals(daily, database.getDailyVerse());
        int book = Integer.parseInt(daily.get(1));
        assertEquals(database.getBookName(book), daily.get(3));
        Cursor verses = database.getVerses(book, Integer.parseInt(daily.get(2)));
        boolean found = false;
        while (verses.moveToNext()) {
            found |= verses.getString(1).equals(daily.get(0)) && verses.getString(2).equals(daily.get(4));
        }
        verses.close();
        assertTrue(found);

        // The random verse has the same five-string layout, checked here only through its book
        // name.
        ArrayList<String> random = database.getRandomVerse();
        assertEquals(5, random.size());
        assertEquals(database.getBookName(Integer.parseInt(random.get(1))), random.get(3));

        assertEquals(50, database.getChapterCount(1));
        assertEquals(150, database.getChapterCount(19));
        assertEquals("John", database.getBookName(43));
        // getBookIndex turns book number 1 into the code that the heading, commentary and
        // note-summary lookups take, together with chapter and verse.
        int code = database.getBookIndex(1);
        assertEquals("The Creation", database.getHeading(code, 1, 1));
        assertTrue(database.getCommentary(code, 1, 1).contains("<a href="));
        // The note summary is "|"-separated; only its first part is checked.
        assertEquals("God creates the heaven and the earth", database.getNoteSummary(code, 1, 1).split("\\|")[0]);
        // A verse with no heading or commentary gives null, while book 19, 23:1 still has a note
        // summary.
        assertNull(database.getHeading(code, 1, 2));
        assertNull(database.getCommentary(database.getBookIndex(19), 23, 1));
        assertNotNull(database.getNoteSummary(database.getBookIndex(19), 23, 1));

        // "light" is in Genesis 1:3-5 and John 1:4-5; the search stays in its chapter.
        Cursor found1 = database.searchVerses(1, 1, "light");
        List<String> numbers = new ArrayList<String>();
        while (found1.moveToNext()) {
            numbers.add(found1.getString(found1.getColumnIndexOrThrow("numero")));
        }
        found1.close();
        assertEquals(Arrays.asList("3", "4", "5"), numbers);
        // A word absent from the chapter gives an empty cursor, not null.
        assertEquals(0, database.searchVerses(1, 1, "shepherd").getCount());
    }
}

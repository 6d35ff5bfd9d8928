/*
 * Single SQLite store for the app. onCreate fills a new file from the raw SQL resource. Every read
 * goes through query, which binds all arguments as text, and value and verseList reduce a cursor
 * to one string or one five-field row. Writes (marks, favourites, notes) update the verses table
 * in place. getInstance keeps one helper per application context, though screens may also
 * construct their own.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jewish.bible.english.R;

/**
 * The Bible text and the user's marks, favourites and notes, in one SQLite file. Every instance
 * opens the same file, so a write through one is read at once through another (and the provider).
 * The schema and the text come from res/raw/bible.sql when the file is first created.
 */
public class BibleDatabase extends SQLiteOpenHelper {

    /**
     * Columns of a chapter's verse rows; "_id" is included because cursor adapters need it.
     */
    private static final String VERSE_COLUMNS = "_id, numero, texto, mark, bis";
    /**
     * List screens also need the chapter and book of each row, since their rows come from any
     * book.
     */
    private static final String LIST_COLUMNS = "_id, texto, numero, capitulo, libro, mark, bis";
    /**
     * Ends with a space so "ORDER BY ..." can be appended directly. The column order is the index
     * order that verseList reads.
     */
    private static final String DAY_COLUMNS = "SELECT v.numero, v.libro, v.capitulo, b.nombre, v.texto "
            + "FROM verses v JOIN books b ON b._id = v.libro ";

    private static BibleDatabase instance;
    private final Context context;

    public BibleDatabase(Context context) {
        super(context, "bible.db", null, 1);
        this.context = context;
    }

    public static synchronized BibleDatabase getInstance(Context context) {
        // A new application (a new process, or a new test) gets its own instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BibleDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // execSQL runs one statement at a time: a statement ends with the line that ends in ";".
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.bible), "UTF-8"));
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines that begin with "--" are dropped. A comment after code on the same
                // line stays in the statement.
                if (line.startsWith("--")) {
                    continue;
                }
                statement.append(line).append('\n');
                // A statement may span lines. For example, "CREATE TABLE t (" followed by "a
                // INT);" builds one newline-joined text, which runs when the second line ends in
                // ";".
                if (line.trim().endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
            reader.close();
        } catch (IOException e) {
            // onCreate cannot throw IOException, so the read failure is rethrown unchecked and
            // creation fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens the file, creating it the first time; safe to call before every query. */
    public void open() {
        // The first call creates the file and runs onCreate; later calls reuse the open
        // connection.
        getWritableDatabase();
    }

    /** Screens call this on teardown; the shared instance stays open for the provider. */
    public void close(String callerName) {
        Log.d("BibleDatabase", "close from " + callerName);
    }

    public Cursor getBooks(int from, int to) {
        return query("SELECT _id, nombre FROM books WHERE _id BETWEEN ? AND ? ORDER BY _id", from, to);
    }

    public Cursor getChapters(int bookId) {
        // The numbers table supplies rows 1 to the chapter count. n doubles as _id for adapters,
        // and capitulo is text for display. An unknown book makes the subquery NULL, so no rows
        // match.
        return query("SELECT n AS _id, CAST(n AS TEXT) AS capitulo FROM numbers "
                + "WHERE n <= (SELECT chapters FROM books WHERE _id = ?) ORDER BY n", bookId);
    }

    public Cursor getVerses(int bookId, int chapter) {
        return query("SELECT " + VERSE_COLUMNS + " FROM verses WHERE libro = ? AND capitulo = ? ORDER BY numero",
                bookId, chapter);
    }

    public Cursor searchVerses(int bookId, int chapter, String query) {
        // The search text is wrapped as "%text%", so it matches anywhere in the verse; for example
        // "light" matches "the light shone".
        return query("SELECT " + VERSE_COLUMNS + " FROM verses WHERE libro = ? AND capitulo = ? AND texto LIKE ? "
                + "ORDER BY numero", bookId, chapter, "%" + query + "%");
    }

    public Cursor getFavorites() {
        return query("SELECT " + LIST_COLUMNS + " FROM verses WHERE fav = 1 ORDER BY _id");
    }

    public Cursor getNotes() {
        return query("SELECT " + LIST_COLUMNS + ", notas, date FROM verses WHERE notas IS NOT NULL ORDER BY _id");
    }

    public Cursor getHighlights() {
        return query("SELECT " + LIST_COLUMNS + " FROM verses WHERE mark != 0 ORDER BY _id");
    }

    /** The same verse all day: [0] verse, [1] book id, [2] chapter, [3] book name, [4] text. */
    public ArrayList<String> getDailyVerse() {
        // An empty table returns an empty list, which also keeps the modulo below from dividing by
        // zero.
        long count = DatabaseUtils.queryNumEntries(getWritableDatabase(), "verses");
        if (count == 0) {
            return new ArrayList<String>();
        }
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // The offset is the day of the year modulo the verse count. For example, day 40 with 1000
        // verses gives offset 40, the 41st verse by _id, and the same day number gives the same
        // verse each year.
        return verseList(DAY_COLUMNS + "ORDER BY v._id LIMIT 1 OFFSET ?", day % count);
    }

    /** Any verse, in the layout of getDailyVerse. */
    public ArrayList<String> getRandomVerse() {
        return verseList(DAY_COLUMNS + "ORDER BY RANDOM() LIMIT 1");
    }

    public int getChapterCount(int bookId) {
        String count = value("SELECT chapters FROM books WHERE _id = ?", bookId);
        // A missing book gives null here, which is read as 0 chapters.
        return count == null ? 0 : Integer.parseInt(count);
    }

    public String getBookName(int bookId) {
        return value("SELECT nombre FROM books WHERE _id = ?", bookId);
    }

    /** The key of the book's headings, commentaries and summaries. */
    public int getBookIndex(int bookId) {
        String code = value("SELECT code FROM books WHERE _id = ?", bookId);
        return code == null ? 0 : Integer.parseInt(code);
    }

    /** The book's abbreviation. */
    public String getBookInfo(int bookId) {
        return value("SELECT abbr FROM books WHERE _id = ?", bookId);
    }

    public String getHeading(int bookIndex, int chapter, int verse) {
        return value("SELECT heading FROM comments WHERE code = ? AND capitulo = ? AND numero = ?",
                bookIndex, chapter, verse);
    }

    public String getCommentary(int bookIndex, int chapter, int verse) {
        return value("SELECT commentary FROM comments WHERE code = ? AND capitulo = ? AND numero = ?",
                bookIndex, chapter, verse);
    }

    public String getNoteSummary(int bookIndex, int chapter, int verse) {
        return value("SELECT summary FROM comments WHERE code = ? AND capitulo = ? AND numero = ?",
                bookIndex, chapter, verse);
    }

    /** Stores the verse's mark (0 clears it); true when a mark is now set. */
    public boolean setMark(String verseId, int mark) {
        ContentValues values = new ContentValues();
        values.put("mark", mark);
        int rows = getWritableDatabase().update("verses", values, "_id = ?", new String[]{verseId});
        // An update that matches no row returns false even when the mark is non-zero.
        return rows > 0 && mark != 0;
    }

    /** Adds or removes the favourite; true when the verse is now a favourite. */
    public boolean toggleFavorite(String verseId) {
        // 1 - fav turns 1 into 0 and 0 into 1 in a single statement. The result is read back
        // rather than computed.
        getWritableDatabase().execSQL("UPDATE verses SET fav = 1 - fav WHERE _id = ?", new Object[]{verseId});
        return isFavorite(verseId);
    }

    public boolean isFavorite(String verseId) {
        // The stored value is compared as text, so only "1" counts as a favourite.
        return "1".equals(value("SELECT fav FROM verses WHERE _id = ?", verseId));
    }

    public String readNote(int verseId) {
        return value("SELECT notas FROM verses WHERE _id = ?", verseId);
    }

    /** Stores the note with today's date; an empty text removes it. */
    public void saveNote(int verseId, String text) {
        ContentValues values = new ContentValues();
        // Null or empty text clears both the note and its date, so getNotes stops listing the
        // verse.
        if (text == null || text.length() == 0) {
            values.putNull("notas");
            values.putNull("date");
        } else {
            values.put("notas", text);
            // The date is stored as text in the device locale's default date format.
            values.put("date", DateFormat.getDateInstance().format(new Date()));
        }
        getWritableDatabase().update("verses", values, "_id = ?", new String[]{String.valueOf(verseId)});
    }

    private Cursor query(String sql, Object... args) {
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // Each argument is bound as String.valueOf, so 3 becomes "3" and a null argument
            // becomes "null".
            params[i] = String.valueOf(args[i]);
        }
        return getWritableDatabase().rawQuery(sql, params);
    }

    /** The first column of the first row, or null. */
    private String value(String sql, Object... args) {
        Cursor cursor = query(sql, args);
        // Only the first column of the first row is read, and the cursor is closed before
        // returning.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private ArrayList<String> verseList(String sql, Object... args) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = query(sql, args);
        if (cursor.moveToFirst()) {
            // Reads the five columns in DAY_COLUMNS order; when there is no row, the list stays
            // empty.
            for (int i = 0; i < 5; i++) {
                list.add(cursor.getString(i));
            }
        }
        cursor.close();
        return list;
    }
}

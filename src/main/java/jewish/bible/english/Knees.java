/*
 * Serves read-only cursors for books, chapters, verses, favorites and notes. A UriMatcher maps
 * each of five URIs to a code from 1 to 5, and query dispatches on that code to the database.
 * Insert, delete, update and getType do nothing and report null or 0.
 */
package jewish.bible.english;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import database.BibleDatabase;

public class Knees extends ContentProvider {

    /**
     * Clients pass these constants to loaders; for example, Favorites loads from favsUri.
     */
    public static final Uri booksUri = Uri.parse("content://jewish.bible.english/books");
    public static final Uri chapsUri = Uri.parse("content://jewish.bible.english/chaps");
    public static final Uri versUri = Uri.parse("content://jewish.bible.english/vers");
    public static final Uri favsUri = Uri.parse("content://jewish.bible.english/favs");
    public static final Uri notsUri = Uri.parse("content://jewish.bible.english/nots");

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {

        uriMatcher.addURI("jewish.bible.english", "books", 1);
        uriMatcher.addURI("jewish.bible.english", "chaps", 2);
        uriMatcher.addURI("jewish.bible.english", "vers", 3);
        uriMatcher.addURI("jewish.bible.english", "favs", 4);
        uriMatcher.addURI("jewish.bible.english", "nots", 5);

    }

    BibleDatabase database;

    @Override
    public boolean onCreate() {
        // The database is only created here; query opens it before each lookup.
        database = new BibleDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        int uriType = uriMatcher.match(uri);
        Cursor cursor = null;

        database.open();
        // The book id travels in sortOrder and the chapter number in selection
        switch(uriType){
            case 1:
                // Books are requested with the arguments 0 and 100.
                cursor = database.getBooks(0, 100);
                break;
            case 2:
                String bookId = sortOrder;
                // A missing or non-numeric sortOrder throws here, since Integer.valueOf fails on
                // null or text.
                cursor = database.getChapters(Integer.valueOf(bookId));
                break;
            case 3:

                String chapNum = selection;

                cursor = database.getVerses(Integer.valueOf(sortOrder), Integer.valueOf(chapNum));

                break;
            case 4:
                cursor = database.getFavorites();

                break;
            case 5:
                cursor = database.getNotes();

                break;
            // An unmatched URI returns a null cursor rather than throwing.
            default:
                cursor = null;
                break;
        }

        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Updates are not supported and always report 0 rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}

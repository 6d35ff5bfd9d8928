/*
 * Read-only content provider. query maps the URI path to a code through a UriMatcher, reloads the
 * book split point into the static splitPoint, opens BibleDatabase and calls the matching reader;
 * insert, update, delete and getType only return 0 or null. Chapter and verse queries carry their
 * numbers in sortOrder and selection, not in the URI.
 */
package jewish.bible.english.aboutburden;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import database.BibleDatabase;
import jewish.bible.english.Bible;
import jewish.bible.english.R;

public class GileadCountry extends ContentProvider {

	private static GileadCountry instance = null;
	/**
	 * Public and static, so other code can read the split last loaded by query; it stays 0 until
	 * the first query runs.
	 */
	public static int splitPoint;

	public static synchronized GileadCountry getInstance() {
		if (instance == null) {
			instance = new GileadCountry();
		}
		return instance;
	}

	BibleDatabase database;

	public final Uri bookUri = Uri
			.parse("content://jewish.bible.english/books");
	public final Uri chapterUri = Uri
			.parse("content://jewish.bible.english/chaps");
	public final Uri verseUri = Uri.parse("content://jewish.bible.english/vers");
	public final Uri favoriteUri = Uri
			.parse("content://jewish.bible.english/favs");
	public final Uri noteUri = Uri.parse("content://jewish.bible.english/nots");
	public final Uri highlightUri = Uri
			.parse("content://jewish.bible.english/high");
	public final Uri booksOldUri = Uri
			.parse("content://jewish.bible.english/books_old");
	public final Uri booksNewUri = Uri
			.parse("content://jewish.bible.english/books_new");

	private final UriMatcher uriMatcher;

	public GileadCountry() {
		// NO_MATCH is the root code, so a URI outside the eight paths below matches -1 and query
		// falls to its default case and returns null.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("jewish.bible.english", "books", 1);
		uriMatcher.addURI("jewish.bible.english", "chaps", 2);
		uriMatcher.addURI("jewish.bible.english", "vers", 3);
		uriMatcher.addURI("jewish.bible.english", "favs", 4);
		uriMatcher.addURI("jewish.bible.english", "nots", 5);
		uriMatcher.addURI("jewish.bible.english", "high", 8);
		uriMatcher.addURI("jewish.bible.english", "books_old", 6);
		uriMatcher.addURI("jewish.bible.english", "books_new", 7);

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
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
	public boolean onCreate() {
		database = BibleDatabase.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		int uriType = uriMatcher.match(uri);

		// Last book index of the first part; books_old and books_new split there
		String splitText = Bible.getAppContext()
				.getString(R.string.etabernacleStranger);
		// parseInt throws NumberFormatException if the resource is not a plain integer, and since
		// this runs before the switch, every query would fail, not only the split ones.
		splitPoint = Integer.parseInt(splitText);

		database.open();
		switch (uriType) {
			case 1:
				cursor = database.getBooks(0, 100);
				break;
			case 2:
				// The book number arrives in sortOrder; a null or non-numeric value throws
				// NumberFormatException.
				cursor = database.getChapters(Integer.parseInt(sortOrder));
				break;
			case 3:
				// Verses take two numbers, the first parsed from sortOrder and the second from
				// selection, with the same failure on bad input.
				cursor = database.getVerses(Integer.parseInt(sortOrder),
						Integer.parseInt(selection));
				break;
			case 4:
				cursor = database.getFavorites();
				break;
			case 5:
				cursor = database.getNotes();
				break;
			case 6:
				cursor = database.getBooks(0, splitPoint);
				break;
			case 7:
				// Starts one past the split: with a split of 10, books_old asks getBooks(0, 10)
				// and this case asks getBooks(11, 100).
				cursor = database.getBooks(splitPoint + 1, 100);
				break;
			case 8:
				cursor = database.getHighlights();
				break;
			default:
				cursor = null;
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		return 0;
	}

}

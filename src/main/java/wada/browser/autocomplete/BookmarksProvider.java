/*
 * Exposes DatabaseHandler's history table as a query-only content provider: queries pass straight
 * to the database, while insert, delete and update change nothing.
 */
package wada.browser.autocomplete;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import wada.browser.databases.DatabaseHandler;

/**
 * Read-only view of DatabaseHandler's history table (history and bookmarks) for the address bar's
 * suggestions.
 */
public class BookmarksProvider extends ContentProvider {
	public static final Uri BOOKMARKS_URI = Uri.parse("content://vn.wada.browser.bookmarks/bookmarks");

	private DatabaseHandler db;

	@Override
	public boolean onCreate() {
		db = new DatabaseHandler(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// The uri is not consulted; projection, selection, arguments and sort order go straight to
		// the history table, with no grouping or having clause.
		return db.getReadableDatabase().query("history",
				projection, selection, selectionArgs, null, null, sortOrder);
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

/*
 * Checks BookmarksWrapper.getUrlSuggestions against rows written through DatabaseHandler. It
 * checks which rows match, their order, the type column for bookmarks, reuse of one database, and
 * the result for an empty query.
 */
package wada.browser.autocomplete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wada.browser.databases.DatabaseHandler;
import wada.browser.databases.HistoryItem;

/** Address bar suggestions: history and bookmarks whose title or URL holds the text, newest first. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksWrapperTest {
	@Test
	public void suggestsMatchingRowsNewestFirst() {
		Application app = RuntimeEnvironment.getApplication();
		DatabaseHandler db = new DatabaseHandler(app);
		String[][] rows = { { "http://news.example/", "Morning" }, { "http://shop.example/", "Today's news" },
				{ "http://other.example/", "Other" } };
		for (int i = 0; i < rows.length; i++) {
			HistoryItem item = new HistoryItem();
			item.setUrl(rows[i][0]);
			item.setTitle(rows[i][1]);
			item.setDate(1000 + i);
			// The middle row goes in as a bookmark and the others as history, with dates rising by
			// index: 1000, 1001, 1002.
			if (i == 1)
				db.addBookmarkItem(item);
			else
				db.addHistoryItem(item);
		}
		// "news" matches row 0 by URL and row 1 by title. Row 1 has the later date, 1001, so it
		// comes first.
		Cursor c = BookmarksWrapper.getUrlSuggestions(app.getContentResolver(), "news");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("http://shop.example/", c.getString(c.getColumnIndex("url")));
		// Bookmark rows come back with type 1.
		assertEquals(1, c.getInt(c.getColumnIndex("type")));
		c.moveToNext();
		assertEquals("Morning", c.getString(c.getColumnIndex("title")));
		// a quote stays inside the pattern; each query reads the provider's one database
		Cursor next = BookmarksWrapper.getUrlSuggestions(app.getContentResolver(), "today's");
		// Only row 1's title, "Today's news", holds "today's".
		assertEquals(1, next.getCount());
		assertSame(database(c), database(next));
		c.close();
		next.close();
		// An empty query gives null rather than an empty cursor.
		assertNull(BookmarksWrapper.getUrlSuggestions(app.getContentResolver(), ""));
	}

	private static SQLiteDatabase database(Cursor c) {
		return ((SQLiteCursor) c).getDatabase();
	}
}

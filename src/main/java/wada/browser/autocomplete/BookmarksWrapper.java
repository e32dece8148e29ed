/*
 * Queries the bookmarks provider for rows whose title or URL contains the typed text, newest first
 * and capped at 100 rows, and returns the cursor as autocomplete suggestions.
 */
package wada.browser.autocomplete;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;

/**
 * @brief An abstraction of the Browser's bookmarks.
 */
public class BookmarksWrapper {

    private static final String SUGGESTIONS_ORDER = "date DESC limit 100";
    private static final String SUGGESTIONS_PATTERN = "%%%s%%";
    private static final String SUGGESTIONS_WHERE_PATTERN = "title LIKE %s OR url LIKE %s";
    private static String[] HISTORY_BOOKMARKS_PROJECTION = {
        "_id",
        "title",
        "url",
        "date",
        "date",
        "type"
    };
    public static Cursor getUrlSuggestions(ContentResolver contentResolver, String constraint) {
        Cursor mCursor = null;
        if (constraint != null && constraint.length() > 0) {
            // For the constraint abc the pattern gives %abc%, and escaping wraps it as '%abc%'
            // with any single quote doubled, so the typed text stays inside each LIKE literal.
            String selection = DatabaseUtils.sqlEscapeString(String.format(SUGGESTIONS_PATTERN, constraint));
            String WHERE = String.format(SUGGESTIONS_WHERE_PATTERN, selection, selection);
            mCursor = contentResolver.query(
                    BookmarksProvider.BOOKMARKS_URI,
                    HISTORY_BOOKMARKS_PROJECTION,
                    WHERE, null,
                    SUGGESTIONS_ORDER);
        }
        // A null or empty constraint skips the query, so callers get null instead of a cursor.
        return mCursor;
    }
}

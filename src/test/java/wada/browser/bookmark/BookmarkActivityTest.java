/*
 * Seeds one history row and one bookmark dated three days back, then opens BookmarkActivity. It
 * checks that only the bookmark is listed, in the third of four date groups. The bookmark is then
 * edited through the long-press action grid and its dialog. The test checks that the new title,
 * URL and current date are saved to the same row, which moves the entry into the first group.
 */
package wada.browser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.greendroid.QuickActionGrid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import vn.wada.browser.R;
import wada.browser.databases.DatabaseHandler;
import wada.browser.databases.HistoryItem;

/** Bookmarks screen: only bookmarks, by date; the edit saves title, URL and date (now). */
@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {
	private static ExpandableListAdapter adapter(BookmarkActivity a) {
		return ((ExpandableListView) a.findViewById(R.id.ExpList)).getExpandableListAdapter();
	}

	@Test
	public void editSavesTitleUrlAndDate() throws Exception {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		HistoryItem item = new HistoryItem();
		item.setUrl("http://history.example/");
		item.setTitle("History");
		item.setDate(System.currentTimeMillis());
		db.addHistoryItem(item);
		item.setUrl("http://old.example/");
		item.setTitle("Old");
		// Three days back puts the bookmark in group 2 of the four.
		item.setDate(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
		db.addBookmarkItem(item);

		BookmarkActivity a = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
		// Per-group child counts: the history row is not listed, and the bookmark sits in group 2.
		int[] counts = { 0, 0, 1, 0 };
		for (int g = 0; g < 4; g++)
			assertEquals(counts[g], adapter(a).getChildrenCount(g));

		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.ExpList);
		// The group must be expanded and the looper idled before its child row exists.
		list.expandGroup(2);
		ShadowLooper.idleMainLooper();
		// With only group 2 expanded, rows 0 to 2 are group headers and row 3 is its child, so
		// position 3 together with the packed child position points at the bookmark.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3,
				ExpandableListView.getPackedPositionForChild(2, 0));
		// The action grid is a private field read by reflection. Its second cell opens the edit
		// dialog.
		QuickActionGrid grid = ReflectionHelpers.getField(a, "mToolsActionGrid");
		((ViewGroup) grid.getContentView()).getChildAt(1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Old", ((TextView) d.findViewById(R.id.tvName)).getText().toString());
		((TextView) d.findViewById(R.id.tvName)).setText("New");
		((TextView) d.findViewById(R.id.tvAddress)).setText("http://new.example/");
		// Taken before saving, so the saved date can be checked to be no earlier than the click.
		long before = System.currentTimeMillis();
		d.findViewById(R.id.btn_add_bookmarks).performClick();

		HistoryItem saved = db.getAllBookmarkItems().get(0);
		assertEquals("New", saved.getTitle());
		assertEquals("http://new.example/", saved.getUrl());
		assertTrue(saved.getDate() >= before);
		// opened again, the edited entry is today's
		a = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
		assertEquals(1, adapter(a).getChildrenCount(0));
		// The edit updated the row in place rather than adding a second one.
		assertEquals(1, db.getAllBookmarkItems().size());
	}
}

/*
 * Drives the history screen under Robolectric against the app's database. addHistory seeds four
 * rows of different ages, open starts the activity and waits until the expandable list is filled,
 * and each test then works the list or the clear-all button. The tests expect one date group per
 * seeded row in age order. A child tap should hand its URL back as the activity result and finish.
 * A long press followed by the first quick action should delete one entry, and clear all should
 * empty every group, except when the database delete fails, which must leave every entry in place
 * without a toast.
 */
package wada.browser.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.greendroid.QuickActionGrid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testsupport.TestSupport;
import vn.wada.browser.R;
import wada.browser.databases.DatabaseHandler;
import wada.browser.databases.HistoryItem;
import wada.browser.utilities.Constants;

/** History screen: date groups, a tap hands the URL back, long press deletes, clear all. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
	/**
	 * Milliseconds in a day; the seeded ages are multiples of it, subtracted from the current
	 * time.
	 */
	static final long DAY = 24L * 3600 * 1000;

	/** Stores one history row per date group: today, yesterday, 3 days and 60 days ago. */
	static void addHistory(Context c) {
		long now = System.currentTimeMillis();
		// Ages of 0, 1, 3 and 60 days; the tests expect each to fall into its own group in this
		// order, so row i ends up as the only child of group i.
		long[] ages = { 0, DAY, 3 * DAY, 60 * DAY };
		for (int i = 0; i < ages.length; i++) {
			HistoryItem item = new HistoryItem();
			item.setUrl("http://h" + i + ".example/");
			item.setTitle("Page " + i);
			item.setDate(now - ages[i]);
			// One write per row, so a test starts with four entries, the count the failed
			// clear-all test checks again at its end.
			new DatabaseHandler(c).addHistoryItem(item);
		}
	}

	/**
	 * Seeds the rows before the activity is built, so its first load already sees them, and
	 * returns only once the list is filled.
	 */
	private HistoryActivity open() throws Exception {
		addHistory(RuntimeEnvironment.getApplication());
		HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.ExpList);
		// More than one laid-out row means a group header and at least one child are on screen;
		// both later tests take row 1 as group 0's first child.
		TestSupport.idleUntil(() -> list.getExpandableListAdapter() != null && list.getChildCount() > 1);
		return a;
	}

	private static ExpandableListAdapter adapter(HistoryActivity a) {
		return ((ExpandableListView) a.findViewById(R.id.ExpList)).getExpandableListAdapter();
	}

	@Test
	public void groupsByDateAndTapReturnsUrl() throws Exception {
		HistoryActivity a = open();
		ExpandableListAdapter ad = adapter(a);
		// One group per seeded age: today, yesterday, 3 days and 60 days.
		assertEquals(4, ad.getGroupCount());
		for (int g = 0; g < 4; g++) {
			assertEquals(1, ad.getChildrenCount(g));
			assertEquals("http://h" + g + ".example/", ((HistoryItem) ad.getChild(g, 0)).getUrl());
		}
		// Group 1 holds the one-day-old row and is expected to be named with the yesterday string.
		assertEquals(a.getString(R.string.yesterday), ((ExpandListGroup) ad.getGroup(1)).getName());
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.ExpList);
		// group 0 is expanded: row 1 is its child
		list.performItemClick(list.getChildAt(1), 1, 0);
		// The tap is expected to set RESULT_HISTORY with the URL in the MESSAGE extra and finish
		// the activity.
		assertEquals(Constants.RESULT_HISTORY, shadowOf(a).getResultCode());
		assertEquals("http://h0.example/", shadowOf(a).getResultIntent().getStringExtra("MESSAGE"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void longPressDeletesAndClearAllEmpties() throws Exception {
		HistoryActivity a = open();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.ExpList);
		// Calls the long-click listener directly, with the packed position of group 0, child 0 as
		// the id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1,
				ExpandableListView.getPackedPositionForChild(0, 0));
		// Read by reflection from the activity's private field mToolsActionGrid, so renaming that
		// field breaks this test.
		QuickActionGrid grid = ReflectionHelpers.getField(a, "mToolsActionGrid");
		assertTrue(grid.isShowing());
		((ViewGroup) grid.getContentView()).getChildAt(0).performClick();
		// Clicking the first item, taken to be delete, closes the popup and removes the entry from
		// group 0 and from the database: 4 - 1 = 3 rows left.
		assertFalse(grid.isShowing());
		assertEquals(0, adapter(a).getChildrenCount(0));
		assertEquals(3, new DatabaseHandler(a).getHistoryItemsCount());

		// Clear all asks for confirmation first; the positive button of the latest dialog starts
		// the clearing.
		a.findViewById(R.id.ivClearAllHistory).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits on group 1, which still had its row after the long-press delete, so an empty group
		// 1 shows the clear has reached the list.
		TestSupport.idleUntil(() -> adapter(a).getChildrenCount(1) == 0);
		for (int g = 0; g < 4; g++)
			assertEquals(0, adapter(a).getChildrenCount(g));
		assertEquals(0, new DatabaseHandler(a).getHistoryItemsCount());
	}

	/**
	 * A write transaction held open on a second connection makes the clear-all delete fail; the
	 * screen must then keep everything.
	 */
	@Test
	public void clearAllThatFailsInTheDatabaseKeepsTheEntries() throws Exception {
		HistoryActivity a = open();
		// another connection holds the write lock until the delete gives up
		SQLiteDatabase other = new DatabaseHandler(a).getWritableDatabase();
		other.beginTransaction();
		a.findViewById(R.id.ivClearAllHistory).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the activity's dialog field is no longer showing, which marks the end of the
		// attempt; the lock is released only after that, so the whole attempt runs against it.
		TestSupport.idleUntil(() -> !a.dialog.isShowing());
		other.endTransaction();
		// Group 0's row is still listed, no toast was shown, and all four rows remain in the
		// database.
		assertEquals(1, adapter(a).getChildrenCount(0));
		assertNull(ShadowToast.getLatestToast());
		assertEquals(4, new DatabaseHandler(a).getHistoryItemsCount());
	}
}

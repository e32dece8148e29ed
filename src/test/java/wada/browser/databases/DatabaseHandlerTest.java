/*
 * Exercises DatabaseHandler directly. History and bookmarks share one table and are told apart by
 * type, so lists, counts and deletes each keep to one type. Speed dial banners from a feed follow
 * the stored revision, while user banners outlive its removal.
 */
package wada.browser.databases;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wada.browser.vo.BannerVO;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
	/**
	 * A handler over the application that Robolectric provides for this test.
	 */
	private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

	private static HistoryItem item(String url, long date) {
		HistoryItem item = new HistoryItem();
		item.setUrl(url);
		item.setTitle(url);
		item.setDate(date);
		return item;
	}

	@Test
	public void historyAndBookmarksShareOneTableByType() {
		db.addHistoryItem(item("http://h.example/", 1000L));
		db.addBookmarkItem(item("http://b.example/", 2000L));
		List<HistoryItem> marks = db.getAllBookmarkItems();
		assertEquals(1, marks.size());
		assertEquals("http://b.example/", marks.get(0).getUrl());
		List<HistoryItem> history = db.getAllHistoryItems();
		assertEquals(1, history.size());
		assertEquals("http://h.example/", history.get(0).getUrl());

		// an edited bookmark keeps its row and takes the new date
		HistoryItem edit = item("http://c.example/", 86400000L * 20000);
		edit.setID(marks.get(0).getID());
		// The update reports one changed row.
		assertEquals(1, db.updateBookmarkItem(edit));
		marks = db.getAllBookmarkItems();
		assertEquals("http://c.example/", marks.get(0).getUrl());
		assertEquals(86400000L * 20000, marks.get(0).getDate());

		// Argument 0 removes neither row, as the counts after it show. Argument 1 clears history,
		// bringing the history count to 0.
		db.deleteAllHistory(0);
		assertEquals(1, db.getHistoryItemsCount());
		assertEquals(1, db.getAllBookmarkItems().size());
		db.deleteAllHistory(1);
		assertEquals(0, db.getHistoryItemsCount());
	}

	@Test
	public void deletesAndListsKeepToTheirType() {
		db.addHistoryItem(item("http://same.example/", 1000L));
		db.addBookmarkItem(item("http://same.example/", 2000L));
		db.addBookmarkItem(item("http://other.example/", 3000L));
		assertEquals(1, db.getAllHistoryItems().size());
		// Removes one bookmark row with this URL and leaves the history row that shares it.
		db.delete("http://same.example/", 1);
		assertEquals(1, db.getAllHistoryItems().size());
		List<HistoryItem> marks = db.getAllBookmarkItems();
		assertEquals(1, marks.size());
		db.deleteBookamrkItem(marks.get(0).getID());
		db.addBookmarkItem(item("http://third.example/", 4000L));
		// Clears bookmarks but keeps the history row.
		db.deleteAllBookmark();
		assertEquals(0, db.getAllBookmarkItems().size());
		assertEquals(1, db.getHistoryItemsCount());
	}

	@Test
	public void feedBannersGiveWayToANewRevisionAndUserBannersStay() {
		// An empty store reports revision 0.
		assertEquals(0, db.getVersionBN());
		db.addSpeeddial("{\"revision\":\"7\",\"getAllSpeedDials\":[{\"spid\":\"1\",\"priority\":\"1\",\"version\":\"1\",\"banners\":["
				+ "{\"bnid\":\"11\",\"title\":\"A\",\"href\":\"http://a.example/\",\"img_url\":\"http://a.example/a.png\",\"presentative_time\":\"1\",\"bnnversion\":\"2\"}]},"
				+ "{\"spid\":\"2\",\"priority\":\"2\",\"version\":\"1\",\"banners\":["
				+ "{\"bnid\":\"12\",\"title\":\"B\",\"href\":\"http://b.example/\",\"img_url\":\"http://b.example/b.png\",\"presentative_time\":\"1\",\"bnnversion\":\"2\"}]}]}");
		db.addBannerUser("1700000000000", "Mine", "http://g.etfv.co/http://m.example", "m.example");
		assertEquals(7, db.getVersionBN());

		ArrayList<BannerVO> banners = db.getAllBanner();
		// Three banners: one from each of the two speed dials, then the user banner last.
		assertEquals(3, banners.size());
		// Ids come back as Double, so 11 is compared as 11.0.
		assertEquals(Double.valueOf(11), banners.get(0).getId());
		assertEquals("http://a.example/a.png", banners.get(0).getImg_url());
		assertEquals(0, banners.get(1).getIsuser());
		assertEquals("Mine", banners.get(2).getTitle());
		assertEquals(1, banners.get(2).getIsuser());

		// Drops the feed banners and resets the revision to 0. Only the user banner remains, and
		// deleting it by id empties the banner table.
		db.removeAllSpeedDial();
		assertEquals(0, db.getVersionBN());
		banners = db.getAllBanner();
		assertEquals(1, banners.size());
		db.deleteBanner(banners.get(0).getId());
		assertEquals(0, db.getCountBN());
	}
}

/*
 * Drives BrowserActivity's home pages under Robolectric against a stub HTTP server. The pages
 * covered are the speed dial grid, the rotating hot news, the top news list, and the start and
 * directory web pages. The server starts once for the class and is reset through an admin call
 * before each test. Where a test needs stored speed dial state, it seeds DatabaseHandler before
 * the activity starts. Asynchronous loads are awaited with TestSupport.idleUntil, and taps are
 * checked by reading what the current tab's WebView last loaded. Reporting is checked through the
 * server's counters, which are read back from its state JSON.
 */
package wada.browser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Iterator;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;
import testsupport.TestSupport;
import vn.wada.browser.R;
import wada.browser.databases.DatabaseHandler;
import wada.browser.ui.PullToRefreshListView;
import wada.browser.vo.BannerVO;

/** The home pages hosted by BrowserActivity: speed dial, top news, Fragment4 and the web directory. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {
	@BeforeClass
	public static void server() {
		StubServer.ensureRunning();
	}

	@AfterClass
	public static void stop() {
		StubServer.stopIfStarted();
	}

	@Before
	public void reset() throws Exception {
		// Clears counts and any speed dial override left by an earlier test, such as the one
		// posted in newerRevisionWithoutAListKeepsTheStoredSpeedDial.
		TestSupport.adminPost("/admin/reset", "{}");
	}

	private static BrowserActivity start() {
		Context c = RuntimeEnvironment.getApplication();
		// Starts from the package's launch intent, as the launcher would, and setup runs the
		// activity through resume.
		BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class,
				c.getPackageManager().getLaunchIntentForPackage(c.getPackageName())).setup().get();
		// Flushes work posted during startup before any test reads views.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** What the current tab loaded last. */
	private static String loaded(Activity a) {
		// The tab's WebView is the first child of flWeb, and its shadow keeps the last URL given
		// to loadUrl.
		return shadowOf((WebView) ((ViewGroup) a.findViewById(R.id.flWeb)).getChildAt(0)).getLastLoadedUrl();
	}

	/** The speed dial grid once it holds more than the "add page" cell. */
	private static GridView grid(Activity a) throws Exception {
		GridView g = (GridView) a.findViewById(R.id.gridView1);
		// Without this wait, index-based asserts could run against the add cell alone, before the
		// banners are bound.
		TestSupport.idleUntil(() -> g.getCount() > 1);
		return g;
	}

	private static BannerVO banner(GridView g, int i) {
		return (BannerVO) g.getItemAtPosition(i);
	}

	/** The server's count for a banner id, whatever number format the app sent it in. */
	private static long counted(String sWhat, String sId) throws Exception {
		JSONObject o = TestSupport.serverState().getJSONObject(sWhat);
		long n = 0;
		for (Iterator<String> i = o.keys(); i.hasNext();) {
			String k = i.next();
			// Strips a trailing ".0" and sums the matching keys. For example, keys "101" with 1
			// and "101.0" with 2 give 3 for id "101".
			if (k.replaceFirst("\\.0$", "").equals(sId)) n += o.getLong(k);
		}
		return n;
	}

	@Test
	public void speedDialFromServerTapOpensAndReports() throws Exception {
		BrowserActivity a = start();
		GridView g = grid(a);
		// Seven cells: six banners, then the add page cell at position 6, which carries isuser 3.
		assertEquals(7, g.getCount());
		assertEquals("Google", banner(g, 0).getTitle());
		assertEquals("Zing MP3", banner(g, 5).getTitle());
		assertEquals(3, banner(g, 6).getIsuser());
		g.performItemClick(null, 0, 0);
		assertEquals("http://www.google.com.vn", loaded(a));
		// Reporting arrives asynchronously, so this polls for one interaction on banner 101 and at
		// least one impression on banner 203.
		TestSupport.idleUntil(() -> counted("interactions", "101") == 1 && counted("impressions", "203") > 0);
	}

	@Test
	public void addPageRefusesEmptyFieldsSavesAndLongPressDeletes() throws Exception {
		BrowserActivity a = start();
		GridView g = grid(a);
		// Tapping the trailing cell opens the add page dialog.
		g.performItemClick(null, 6, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		View add = d.findViewById(R.id.button1);
		// The name is checked first, then the URL; each refusal only shows a toast.
		add.performClick();
		assertEquals(a.getString(R.string.pls_enter_website), ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.etName)).setText("Tuoi Tre");
		add.performClick();
		assertEquals(a.getString(R.string.pls_enter_url), ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.etUrl)).setText("tuoitre.vn");
		ListAdapter before = g.getAdapter();
		add.performClick();
		assertFalse(d.isShowing());
		// Saving installs a new adapter, so the wait compares adapter identity rather than the
		// count.
		TestSupport.idleUntil(() -> g.getAdapter() != before);
		// Eight cells: the user banner is stored after the six feed banners at database index 6,
		// and the add cell moves to position 7.
		assertEquals(8, g.getCount());
		BannerVO user = new DatabaseHandler(a).getAllBanner().get(6);
		assertEquals(1, user.getIsuser());
		assertEquals("Tuoi Tre", user.getTitle());
		assertEquals("tuoitre.vn", user.getHref());
		// The stored href keeps the address exactly as typed, while the image URL is a fixed
		// prefix plus the address with a scheme added.
		assertEquals("http://g.etfv.co/http://tuoitre.vn", user.getImg_url());
		// the address was typed without a scheme; a web view loads only a full URL
		g.performItemClick(null, 6, 0);
		assertEquals("http://tuoitre.vn", loaded(a));

		// A long press on the user banner shows a popup window whose first child is the delete
		// action.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(6), 6, 0);
		ViewGroup popup = (ViewGroup) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		popup.getChildAt(0).performClick();
		// After the delete the grid is back to seven cells, and only feed banners with isuser 0
		// remain stored.
		TestSupport.idleUntil(() -> g.getCount() == 7);
		for (BannerVO b : new DatabaseHandler(a).getAllBanner())
			assertEquals(0, b.getIsuser());
	}

	/** Stores revision 1 with one feed banner, "Old", and a user banner, "Mine". */
	private static DatabaseHandler storeRevision1() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		// Revision 1 holds one speed dial with one banner. The stub server's default revision is
		// higher (3, asserted below), so starting the activity replaces it.
		db.addSpeeddial("{\"revision\":\"1\",\"getAllSpeedDials\":[{\"spid\":\"9\",\"priority\":\"1\",\"version\":\"1\","
				+ "\"banners\":[{\"bnid\":\"901\",\"title\":\"Old\",\"href\":\"http://old.example\",\"img_url\":\"\","
				+ "\"presentative_time\":\"5\",\"bnnversion\":\"1\"}]}]}");
		db.addBannerUser("42", "Mine", "http://g.etfv.co/http://mine.example", "mine.example");
		return db;
	}

	@Test
	public void newerRevisionReplacesFeedBannersKeepsUsers() throws Exception {
		DatabaseHandler db = storeRevision1();
		BrowserActivity a = start();
		GridView g = grid(a);
		// Eight cells: the server's six feed banners, the kept user banner, and the add cell. The
		// old feed banner is gone from position 0.
		TestSupport.idleUntil(() -> g.getCount() == 8);
		assertEquals("Google", banner(g, 0).getTitle());
		assertEquals("Mine", banner(g, 6).getTitle());
		assertEquals(3, db.getVersionBN());
	}

	@Test
	public void newerRevisionWithoutAListKeepsTheStoredSpeedDial() throws Exception {
		DatabaseHandler db = storeRevision1();
		// The server now answers with a higher revision but no getAllSpeedDials list.
		TestSupport.adminPost("/admin/speeddial", "{\"revision\":\"9\"}");
		BrowserActivity a = start();
		// a task queued after the page's version check ends after it
		boolean[] checked = { false };
		// By default AsyncTask runs tasks one at a time in submission order. Once this empty
		// task's onPostExecute runs, the check queued during start has therefore completed.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) { return null; }
			protected void onPostExecute(Void v) { checked[0] = true; }
		}.execute();
		TestSupport.idleUntil(() -> checked[0]);
		// With no list, the stored revision and banners stay, so a higher revision alone does not
		// clear them.
		assertEquals(1, db.getVersionBN());
		assertEquals("Old", db.getAllBanner().get(0).getTitle());
		assertEquals("Old", banner(grid(a), 0).getTitle());
	}

	@Test
	@Config(qualifiers = "vi")
	public void hotNewsTurnsAndOpensOnTap() throws Exception {
		BrowserActivity a = start();
		TextView title = (TextView) a.findViewById(R.id.tvMainTitle);
		// The headline rotates. The test waits for the first item, then for the next, and taps
		// while the second is shown, so the tap opens that item's link.
		TestSupport.idleUntil(() -> "Hà Nội đón đợt không khí lạnh đầu mùa".equals(title.getText().toString()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.transparentPanel1).getVisibility());
		TestSupport.idleUntil(() -> "Giá xăng giảm lần thứ ba liên tiếp".equals(title.getText().toString()));
		a.findViewById(R.id.transparentPanel1).performClick();
		assertEquals("http://dantri.com.vn/kinh-doanh/gia-xang-giam", loaded(a));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void topNewsRowsTapAndMore() throws Exception {
		BrowserActivity a = start();
		PullToRefreshListView l = (PullToRefreshListView) a.findViewById(R.id.lvTopNews);
		TestSupport.idleUntil(() -> l.getCount() > 1);
		// Eleven rows: the pull-to-refresh header at position 0 and ten news rows, which is why
		// row data is read from position 1.
		assertEquals(11, l.getCount());
		// Building the row through the adapter checks the bound title, time and source text
		// directly.
		View row = l.getAdapter().getView(1, null, l);
		assertEquals("Quốc hội thông qua luật đất đai sửa đổi", text(row, R.id.tvTopNewsTitle));
		assertEquals("05:13", text(row, R.id.tvTopNewsDate));
		assertEquals("VnExpress", text(row, R.id.tvTopNewsSource));
		l.performItemClick(null, 1, 0);
		assertEquals("http://m.browser.example/n/e5001", loaded(a));
		// The More link opens the news index page itself.
		a.findViewById(R.id.tvMore).performClick();
		assertEquals("http://m.browser.example/n/", loaded(a));
	}

	@Test
	public void topNewsPullToRefreshReloadsRowsStayTappable() throws Exception {
		BrowserActivity a = start();
		PullToRefreshListView l = (PullToRefreshListView) a.findViewById(R.id.lvTopNews);
		TestSupport.idleUntil(() -> l.getCount() > 1);
		ListAdapter before = l.getAdapter();
		long t = SystemClock.uptimeMillis();
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1, 0));
		// A down at y 1 and an up at y 400 count as a pull that starts a refresh, and the header
		// then shows the refreshing text.
		l.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 400, 0));
		// getView at position 0 returns the list's header view itself, so the same object can be
		// checked again after the reload.
		TextView header = (TextView) before.getView(0, null, l);
		assertEquals(a.getString(R.string.refreshing), header.getText().toString());
		// the rows shown while it loads stay tappable
		l.performItemClick(null, 1, 0);
		assertEquals("http://m.browser.example/n/e5001", loaded(a));
		// The reload installs a new adapter. Afterwards the row count is unchanged and the header
		// is back to its idle text.
		TestSupport.idleUntil(() -> l.getAdapter() != before);
		assertEquals(11, l.getCount());
		assertEquals(a.getString(R.string.pull_to_refresh), header.getText().toString());
	}

	/**
	 * Both pages hold a WebView as child 0 and a status label as child 1.
	 */
	private static final int[] PAGES = { R.id.llMainLocation, R.id.llDirectoryWeb };

	private static WebView web(Activity a, int page) {
		return (WebView) ((ViewGroup) a.findViewById(page)).getChildAt(0);
	}

	private static TextView label(Activity a, int page) {
		return (TextView) ((ViewGroup) a.findViewById(page)).getChildAt(1);
	}

	@Test
	public void startAndDirectoryPagesLoadAndHandLinksToTab() {
		BrowserActivity a = start();
		WebView start = web(a, R.id.llMainLocation), dir = web(a, R.id.llDirectoryWeb);
		assertEquals("http://m.browser.example/b/", shadowOf(start).getLastLoadedUrl());
		assertEquals("http://m.browser.example/d/", shadowOf(dir).getLastLoadedUrl());
		// The start page's client returns true for a link and loads it in the current tab instead.
		assertTrue(shadowOf(start).getWebViewClient().shouldOverrideUrlLoading(start, "http://m.browser.example/b/1"));
		assertEquals("http://m.browser.example/b/1", loaded(a));
		// onCreateWindow takes its target from the hit test result of the tapped anchor, so the
		// shadow is given one first.
		shadowOf(dir).setHitTestResult(
				ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://m.browser.example/d/2"));
		assertTrue(shadowOf(dir).getWebChromeClient().onCreateWindow(dir, false, true, null));
		assertEquals("http://m.browser.example/d/2", loaded(a));
		for (int page : PAGES) {
			WebView w = web(a, page);
			// A load error on either page hides its WebView and shows the label in its place.
			shadowOf(w).getWebViewClient().onReceivedError(w, -2, "down", "http://m.browser.example/");
			assertEquals(View.GONE, w.getVisibility());
			assertEquals(View.VISIBLE, label(a, page).getVisibility());
		}
	}

	@Test
	public void offlineShowsReloadLabelThatToastsUntilOnline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that connectivity can be restored after the offline checks.
		NetworkInfo on = cm.getActiveNetworkInfo();
		// A null active network reads as offline, so both pages start with the label showing
		// instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		BrowserActivity a = start();
		for (int page : PAGES) {
			TextView label = label(a, page);
			assertEquals(View.GONE, web(a, page).getVisibility());
			assertEquals(View.VISIBLE, label.getVisibility());
			assertEquals(a.getString(R.string.click_to_reload), label.getText().toString());
			// Reset so the assert sees the toast from this click, not the one from the previous
			// page.
			ShadowToast.reset();
			label.performClick();
			assertEquals(a.getString(R.string.pls_check_internet), ShadowToast.getTextOfLatestToast());
		}
		// Once back online, tapping the label reloads the start page and shows its WebView again.
		shadowOf(cm).setActiveNetworkInfo(on);
		label(a, R.id.llMainLocation).performClick();
		assertEquals(View.VISIBLE, web(a, R.id.llMainLocation).getVisibility());
		assertEquals("http://m.browser.example/b/", shadowOf(web(a, R.id.llMainLocation)).getLastLoadedUrl());
	}
}

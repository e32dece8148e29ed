/*
 * Drives BrowserActivity under Robolectric: the address bar's choice between address and search,
 * history suggestions, page callbacks fed by hand through the shadowed WebView's clients, opening,
 * switching and closing tabs, menu positions, results from other screens, widget extras,
 * fullscreen video, back navigation and the file chooser. Each test builds a fresh activity from
 * the launcher intent, reads the current tab as the first child of flWeb, and checks loads through
 * the shadow's last loaded URL, so no page is fetched.
 */
package wada.browser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixmeno.lib.exchange.common.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;
import vn.wada.browser.R;
import wada.browser.bookmark.BookmarkActivity;
import wada.browser.databases.DatabaseHandler;
import wada.browser.databases.HistoryItem;
import wada.browser.history.HistoryActivity;
import wada.browser.osm.ParseJavaScriptInterface;
import wada.browser.utilities.Constants;
import wada.browser.widget.SearchWidget;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
	/**
	 * Starts the server once for the class, for the activity's background requests.
	 */
	@BeforeClass
	public static void server() {
		StubServer.ensureRunning();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stopIfStarted();
	}

	private static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	private static BrowserActivity start(Intent intent) {
		// setup() runs create, start, resume and visible, so views and the first tab exist when it
		// returns.
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
	}

	private static WebView tab(Activity a) {
		// Switching tabs swaps this child, so after a switch it returns the new current tab, which
		// the tab tests rely on.
		return (WebView) ((FrameLayout) a.findViewById(R.id.flWeb)).getChildAt(0);
	}

	private static String loaded(Activity a) {
		// Reads the shadow's record of the last loadUrl call.
		return shadowOf(tab(a)).getLastLoadedUrl();
	}

	private static boolean homeShown(Activity a) {
		// Home counts as shown only when the home pager is visible and the web frame is gone.
		return a.findViewById(R.id.vpHome).getVisibility() == View.VISIBLE
				&& a.findViewById(R.id.flWeb).getVisibility() == View.GONE;
	}

	/**
	 * Sets the address bar text and presses Go, as a user would.
	 */
	private static void type(Activity a, String text) {
		((TextView) a.findViewById(R.id.etAddress)).setText(text);
		a.findViewById(R.id.btnGo).performClick();
	}

	@Test
	public void launcherOpensHomePagesAndStartsRegistration() {
		// The manifest's launcher entry resolves to BrowserActivity.
		assertEquals(BrowserActivity.class.getName(), launcher().getComponent().getClassName());
		BrowserActivity a = start(launcher());
		assertTrue(homeShown(a));
		// Starting the activity records a start of RegistrationService, which Robolectric does not
		// run.
		assertEquals(RegistrationService.class.getName(),
				shadowOf(a).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void addressBarLoadsAddressesAndSearchesText() {
		BrowserActivity a = start(launcher());
		// Blank input loads nothing and home stays.
		type(a, "  ");
		assertTrue(homeShown(a));
		type(a, "vnexpress.net");
		assertEquals("http://vnexpress.net", loaded(a));
		assertFalse(homeShown(a));
		// Input with a scheme is loaded unchanged, space included.
		type(a, "https://example.com/a b");
		assertEquals("https://example.com/a b", loaded(a));
		// Text like this goes to SEARCH_URL, UTF-8 form-encoded: the space becomes "+" and "ứ"
		// becomes %E1%BB%A9.
		type(a, "tin tức");
		assertEquals(BrowserActivity.SEARCH_URL + "tin+t%E1%BB%A9c", loaded(a));
	}

	@Test
	public void suggestionsComeFromSavedPages() {
		HistoryItem item = new HistoryItem();
		item.setUrl("http://dantri.com.vn/");
		item.setTitle("Dân trí");
		item.setDate(System.currentTimeMillis());
		// The history row is written before the activity starts, so the suggestion adapter can
		// find it.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addHistoryItem(item);
		BrowserActivity a = start(launcher());
		SimpleCursorAdapter adapter = (SimpleCursorAdapter) ((AutoCompleteTextView) a.findViewById(R.id.etAddress))
				.getAdapter();
		// Runs the adapter's filter query directly on the test thread; a fragment of the saved URL
		// matches it.
		Cursor c = adapter.runQueryOnBackgroundThread("dantri");
		assertTrue(c.moveToFirst());
		// A picked suggestion converts to the full URL.
		assertEquals("http://dantri.com.vn/", adapter.convertToString(c).toString());
		// Text matching no saved page gives an empty cursor.
		assertFalse(adapter.runQueryOnBackgroundThread("khong-co").moveToFirst());
	}

	@Test
	public void homeFragmentButtonsLoadInTheTab() {
		BrowserActivity a = start(launcher());
		// Index 11 with an empty URL leaves home showing; index 5 with a URL loads it in the tab.
		a.onButtonPressed("", 11);
		assertTrue(homeShown(a));
		a.onButtonPressed("http://m.browser.example/n/e5001", 5);
		assertEquals("http://m.browser.example/n/e5001", loaded(a));
	}

	@Test
	public void pageEventsFollowTheCurrentTabAndFinishedPagesLandInHistory() {
		BrowserActivity a = start(launcher());
		WebView wv = tab(a);
		ShadowWebView sw = shadowOf(wv);
		// The clients are taken from the shadow and called directly to play out a page load.
		sw.getWebViewClient().onPageStarted(wv, "http://tuoitre.vn/", null);
		// A started page shows its URL in the address bar.
		assertEquals("http://tuoitre.vn/", ((TextView) a.findViewById(R.id.etAddress)).getText().toString());
		sw.getWebChromeClient().onProgressChanged(wv, 40);
		assertEquals(40, ((ProgressBar) a.findViewById(R.id.pbPage)).getProgress());
		sw.getWebChromeClient().onReceivedTitle(wv, "Tuổi Trẻ");
		// A finished page hides the progress bar and writes its URL to history.
		sw.getWebViewClient().onPageFinished(wv, "http://tuoitre.vn/");
		assertEquals(View.GONE, a.findViewById(R.id.pbPage).getVisibility());
		List<HistoryItem> history = new DatabaseHandler(a).getAllHistoryItems();
		assertEquals("http://tuoitre.vn/", history.get(0).getUrl());

		// Menu position 11 opens the tab list, whose rows hold the favicon at child 0 and the
		// title at child 1.
		a.onMenuPressed(11);
		ListView tabs = (ListView) a.findViewById(R.id.lvTabs);
		View row = tabs.getAdapter().getView(0, null, tabs);
		LinearLayout item = (LinearLayout) row.findViewById(R.id.llTabItem);
		assertEquals("Tuổi Trẻ", ((TextView) item.getChildAt(1)).getText());
		// the page has no favicon
		assertEquals(R.drawable.fav_icn_default, shadowOf(((ImageView) item.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void searchResultPagesGoToTheParser() {
		BrowserActivity a = start(launcher());
		WebView wv = tab(a);
		String url = "http://www.google.com/search?q=hue";
		// Finishing a search-results page makes the tab run javascript that hands the page's HTML
		// to the HTMLOUT interface.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
		assertTrue(loaded(a).startsWith("javascript:window.HTMLOUT.showHTML("));
		// Clears earlier log lines so the checks below see only this parse.
		ShadowLog.clear();
		((ParseJavaScriptInterface) shadowOf(wv).getJavascriptInterface("HTMLOUT")).showHTML(
				"<div class=\"g card-section\"><div class=\"rc\"><a href=\"http://hue.vn/\">Huế</a></div></div>",
				"g", url, "");
		// In "g" mode the parser logs the link found in each result block.
		assertTrue(ShadowLog.getLogs().toString().contains("Google serpobjects count1 : [http://hue.vn/]"));
		// a Bing result block without a link is passed over
		((ParseJavaScriptInterface) shadowOf(wv).getJavascriptInterface("HTMLOUT")).showHTML(
				"<div class=\"ans\"><div class=\"b_caption\"><p>Huế</p></div></div>", "b", url, "");
		// In "b" mode a result block without a link yields no result, and the empty message is
		// logged.
		assertTrue(ShadowLog.getLogs().toString().contains("BING SERP is empty"));
	}

	@Test
	public void tabsOpenSwitchAndClose() {
		BrowserActivity a = start(launcher());
		WebView first = tab(a);
		// onCreateWindow is expected to put the new WebView into this transport before the message
		// is sent.
		WebView.WebViewTransport transport = first.new WebViewTransport();
		Message msg = new Handler(Looper.getMainLooper()).obtainMessage(0, transport);
		shadowOf(first).getWebChromeClient().onCreateWindow(first, false, true, msg);
		// The new tab goes into the transport and becomes the current tab.
		assertSame(transport.getWebView(), tab(a));
		assertEquals("Tab (2)", ((TextView) a.findViewById(R.id.btnTabs)).getText().toString());

		shadowOf(tab(a)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
				"http://thanhnien.vn/"));
		// Long-pressing a link opens it in a further tab, which becomes current; the list then
		// holds three tabs.
		shadowOf(tab(a)).getOnLongClickListener().onLongClick(tab(a));
		assertEquals("http://thanhnien.vn/", loaded(a));

		a.findViewById(R.id.btnTabs).performClick();
		ListView tabs = (ListView) a.findViewById(R.id.lvTabs);
		assertEquals(3, tabs.getAdapter().getCount());
		// Child 1 of a row selects that tab and hides the list.
		row(tabs, 0).getChildAt(1).performClick();
		assertSame(first, tab(a));
		assertEquals(View.GONE, tabs.getVisibility());

		a.onMenuPressed(11);
		// Child 2 closes the tab; the last row goes before the middle one, since closing the
		// middle first would shift the third tab to index 1.
		row(tabs, 2).getChildAt(2).performClick();
		a.onMenuPressed(11);
		row(tabs, 1).getChildAt(2).performClick();
		// Closing tabs other than the current one leaves the first tab current.
		assertSame(first, tab(a));
		first.loadUrl("http://zing.vn/");
		a.onMenuPressed(11);
		assertEquals(1, tabs.getAdapter().getCount());
		// Closing the only tab keeps a tab, blanked to about:blank, and returns home.
		row(tabs, 0).getChildAt(2).performClick();
		assertTrue(homeShown(a));
		assertEquals("about:blank", loaded(a));
	}

	private static LinearLayout row(ListView list, int i) {
		// Each call builds the row afresh through getView, so clicks reach the listeners getView
		// attaches.
		return (LinearLayout) list.getAdapter().getView(i, null, list).findViewById(R.id.llTabItem);
	}

	@Test
	public void menuPositionsStartTheirScreens() {
		BrowserActivity a = start(launcher());
		// Each case holds a menu position, the screen it must start and the request code;
		// bookmarks and history share RESULT_HISTORY.
		Object[][] cases = { { 3, BookmarkActivity.class, Constants.RESULT_HISTORY },
				{ 4, HistoryActivity.class, Constants.RESULT_HISTORY }, { 9, About.class, Constants.RESULT_ABOUT } };
		for (Object[] c : cases) {
			a.onMenuPressed((Integer) c[0]);
			IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(((Class<?>) c[1]).getName(), started.intent.getComponent().getClassName());
			assertEquals(c[2], started.requestCode);
		}
		// Position 7 asks for speech recognition.
		a.onMenuPressed(7);
		IntentForResult voice = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
		assertEquals(Constants.RESULT_GOOGLE_VOICE_SEARCH, voice.requestCode);
		// Position 8 asks for the QR scanner's scan action.
		a.onMenuPressed(8);
		assertEquals("com.google.zxing.client.android.SCAN", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
		// From here Robolectric refuses intents no installed activity handles, so the same
		// position now takes the missing-scanner path and toasts.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		a.onMenuPressed(8);
		assertEquals(a.getString(R.string.no_qr_scanner), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuPositionsDoTheirActions() {
		BrowserActivity a = start(launcher());
		a.onButtonPressed("http://vnexpress.net/", 0);
		// The menu button shows the menu pager.
		a.findViewById(R.id.btnMenu).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.vpMenu).getVisibility());
		// Idling lets work queued by opening the menu run before its button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// This button hides the menu and reloads the current tab once.
		a.findViewById(R.id.menu_common_5).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.vpMenu).getVisibility());
		assertEquals(1, shadowOf(tab(a)).getReloadInvocations());
		// Position 2 bookmarks the current page; 6 returns home; 1 opens a second tab; 10 switches
		// file logging on.
		a.onMenuPressed(2);
		assertEquals(a.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast());
		assertEquals("http://vnexpress.net/", new DatabaseHandler(a).getAllBookmarkItems().get(0).getUrl());
		a.onMenuPressed(6);
		assertTrue(homeShown(a));
		a.onMenuPressed(1);
		assertEquals("Tab (2)", ((TextView) a.findViewById(R.id.btnTabs)).getText().toString());
		a.onMenuPressed(10);
		assertEquals(a.getString(R.string.exch_logger_file_enabled), ShadowToast.getTextOfLatestToast());
		// Switches file logging off again.
		Log.switchStatus(a);
		// This menu button finishes the activity.
		a.findViewById(R.id.menu_other_6).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void resultsOfOtherScreensLoad() {
		BrowserActivity a = start(launcher());
		// Each result is fed back against the intent the activity just started for it.
		a.onMenuPressed(4);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Constants.RESULT_HISTORY,
				new Intent().putExtra("MESSAGE", "http://kenh14.vn/"));
		// The URL the history screen returns in MESSAGE loads in the tab.
		assertEquals("http://kenh14.vn/", loaded(a));
		a.onMenuPressed(9);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Constants.RESULT_ABOUT,
				new Intent().putExtra("MESSAGE", "https://twitter.com/examplebrowser"));
		// A URL handed back by About loads the same way.
		assertEquals("https://twitter.com/examplebrowser", loaded(a));
		a.onMenuPressed(7);
		ArrayList<String> words = new ArrayList<String>();
		words.add("thời tiết");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, words));
		// The first recognised phrase is searched, encoded as in the address bar: "thời tiết"
		// becomes th%E1%BB%9Di+ti%E1%BA%BFt.
		assertEquals(BrowserActivity.SEARCH_URL + "th%E1%BB%9Di+ti%E1%BA%BFt", loaded(a));
		a.onMenuPressed(8);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "24h.com.vn"));
		assertEquals("http://24h.com.vn", loaded(a));
	}

	@Test
	public void widgetExtrasFocusTheAddressBarOrStartVoiceSearch() {
		// The widget's search extra focuses the address bar at launch.
		BrowserActivity a = start(new Intent(launcher()).putExtra(SearchWidget.TAG_FROM_WIDGET,
				SearchWidget.TAG_FROM_WIDGET_SEARCH));
		assertTrue(a.findViewById(R.id.etAddress).hasFocus());
		ActivityController<BrowserActivity> c = Robolectric.buildActivity(BrowserActivity.class, launcher()).setup();
		// The voice extra arriving through onNewIntent on a running activity starts speech
		// recognition.
		c.newIntent(new Intent(launcher()).putExtra(SearchWidget.TAG_FROM_WIDGET, SearchWidget.TAG_FROM_WIDGET_VOICE));
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH,
				shadowOf(c.get()).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void fullscreenVideoHidesToolbarsAndBackRestoresThem() {
		BrowserActivity a = start(launcher());
		final boolean[] hidden = { false };
		View video = new View(a);
		// The callback records when the activity dismisses the fullscreen view.
		shadowOf(tab(a)).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		// Showing the custom view hides the top bar and puts the video into flFullscreen.
		assertEquals(View.GONE, a.findViewById(R.id.llTopBar).getVisibility());
		assertSame(a.findViewById(R.id.flFullscreen), video.getParent());
		// Back while fullscreen tells the page through the callback, hides the fullscreen frame
		// and brings the bottom bar back.
		a.onBackPressed();
		assertTrue(hidden[0]);
		assertEquals(View.GONE, a.findViewById(R.id.flFullscreen).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llBottomBar).getVisibility());
	}

	@Test
	public void backGoesBackThenHomeThenLeaves() {
		BrowserActivity a = start(launcher());
		a.onButtonPressed("http://vnexpress.net/", 0);
		// While the tab can go back, Back steps back in it; without history it shows home; on home
		// it finishes the activity.
		shadowOf(tab(a)).setCanGoBack(true);
		a.onBackPressed();
		assertEquals(1, shadowOf(tab(a)).getGoBackInvocations());
		shadowOf(tab(a)).setCanGoBack(false);
		a.onBackPressed();
		assertTrue(homeShown(a));
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void fileChooserPicksAFileForThePage() {
		BrowserActivity a = start(launcher());
		final Uri[][] got = { null };
		// The chooser parameters, the third argument, are null here.
		shadowOf(tab(a)).getWebChromeClient().onShowFileChooser(tab(a), new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) {
				got[0] = value;
			}
		}, null);
		// The page's file request becomes a GET_CONTENT pick.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri file = Uri.parse("content://media/external/file/7");
		// The picked content URI reaches the page's callback as a one-element array.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
		assertNotNull(got[0]);
		assertEquals(file, got[0][0]);
	}
}

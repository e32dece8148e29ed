/*
 * Runs the browser's main screen: an address bar with suggestions, a pager of four home pages, a
 * frame holding the current tab's web view, a menu pager and a tab list. Each tab's web view hands
 * its page events to a presenter built with this activity, and the activity implements the
 * matching view callbacks that update the screen for a given tab. The lists tabs and tabTitles
 * share indexes, current indexes both, and each title view's id identifies its tab even after
 * other tabs close. Text from the address bar, suggestions, voice, scanner, widget and home pages
 * goes through go(), which loads an address or searches.
 */
package wada.browser.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeno.lib.exchange.common.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import vn.wada.browser.R;

import wada.browser.adapter.TabAdapters;
import wada.browser.autocomplete.BookmarksWrapper;
import wada.browser.bookmark.BookmarkActivity;
import wada.browser.customwebview.CustomWebView;
import wada.browser.databases.DatabaseHandler;
import wada.browser.databases.HistoryItem;
import wada.browser.history.HistoryActivity;
import wada.browser.menu.Interface_MenuPressListener;
import wada.browser.menu.MenuFragmentPagerAdapter;
import wada.browser.osm.HtmlParser;
import wada.browser.osm.ParseJavaScriptInterface;
import wada.browser.ui.IPresener;
import wada.browser.ui.IToolbarsContainer;
import wada.browser.ui.IViewMain;
import wada.browser.ui.ListView3d;
import wada.browser.utilities.Constants;
import wada.browser.widget.SearchWidget;

/**
 * The main screen: address bar, the home pages, one web view per tab, the menu and the tab list.
 */
public class BrowserActivity extends FragmentActivity implements OnButtonPressListener,
		Interface_MenuPressListener, IViewMain, IToolbarsContainer {
	/**
	 * Prefix for portal searches: go() appends the URL-encoded text as the query, so "a b" is sent
	 * as "a+b".
	 */
	public static final String SEARCH_URL = "http://m.search-portal.example/search?q=";
	/**
	 * Request code of the file picker started by openFileChooser; onActivityResult uses it to
	 * answer uploadMessage.
	 */
	private static final int RESULT_FILE_CHOOSER = 1005;

	private IPresener presenter;
	private DatabaseHandler db;
	private AutoCompleteTextView etAddress;
	private ProgressBar pbPage;
	private ViewPager vpHome, vpMenu;
	private FrameLayout flWeb, flFullscreen;
	private ListView3d lvTabs;
	private Button btnTabs;
	/**
	 * Kept in step with tabTitles: index i of both lists is the same tab, and every add or remove
	 * changes both.
	 */
	private final ArrayList<CustomWebView> tabs = new ArrayList<CustomWebView>();
	private final ArrayList<TextView> tabTitles = new ArrayList<TextView>();
	/**
	 * Index into tabs and tabTitles of the tab on screen.
	 */
	private int current = 0;
	/**
	 * Source of title view ids; it starts at 1 and only grows, so ids are not reused while the
	 * activity lives.
	 */
	private int nextTabId = 1;
	/**
	 * Pending file-chooser callback from a page; set by openFileChooser, answered once and cleared
	 * in onActivityResult.
	 */
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Chrome client whose custom view is currently full screen, or null; onBackPressed uses it to
	 * leave full screen.
	 */
	private WebChromeClient fullscreenClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		presenter = new IPresener(this);
		db = new DatabaseHandler(this);
		etAddress = (AutoCompleteTextView) findViewById(R.id.etAddress);
		pbPage = (ProgressBar) findViewById(R.id.pbPage);
		vpHome = (ViewPager) findViewById(R.id.vpHome);
		vpMenu = (ViewPager) findViewById(R.id.vpMenu);
		flWeb = (FrameLayout) findViewById(R.id.flWeb);
		flFullscreen = (FrameLayout) findViewById(R.id.flFullscreen);
		lvTabs = (ListView3d) findViewById(R.id.lvTabs);
		btnTabs = (Button) findViewById(R.id.btnTabs);

		// Three off-screen pages plus the visible one keeps all four home fragments alive while
		// paging.
		vpHome.setOffscreenPageLimit(3);
		// Positions 0 to 2 are fixed home fragments; position 3, the last of getCount's 4, falls
		// to the default branch.
		vpHome.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new FragmentSpeeddial();
				case 1:
					return new FragmentWebDirectory();
				case 2:
					return new FragmentTopNews();
				default:
					return new Fragment4();
				}
			}

			@Override
			public int getCount() {
				return 4;
			}
		});
		vpMenu.setAdapter(new MenuFragmentPagerAdapter(getSupportFragmentManager()));

		// Rows show the cursor's title and url columns; the adapter starts with no cursor until
		// the first filter query runs.
		SimpleCursorAdapter suggestions = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
				new String[] { "title", "url" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		suggestions.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence constraint) {
				// Each change of the typed text queries the bookmarks wrapper; a null constraint
				// is passed on as null.
				return BookmarksWrapper.getUrlSuggestions(getContentResolver(),
						constraint == null ? null : constraint.toString());
			}
		});
		// Choosing a suggestion puts its url column into the address bar, which the item-click
		// listener then hands to go().
		suggestions.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
			public CharSequence convertToString(Cursor cursor) {
				return cursor.getString(cursor.getColumnIndex("url"));
			}
		});
		etAddress.setAdapter(suggestions);
		etAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				go(etAddress.getText().toString());
			}
		});
		// Every editor action, whatever its id, runs go() and consumes the event.
		etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				go(etAddress.getText().toString());
				return true;
			}
		});
		findViewById(R.id.btnGo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				go(etAddress.getText().toString());
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				presenter.goBack(tabs.get(current));
			}
		});
		findViewById(R.id.btnForward).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				presenter.goForward(tabs.get(current));
			}
		});
		btnTabs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Goes through the menu's tab-list action (11), so both ways build the list the
				// same way.
				onMenuPressed(11);
			}
		});
		findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Visibility is read before hidePanels hides the menu, so the button toggles: an
				// open menu closes, a closed one opens.
				boolean bShow = vpMenu.getVisibility() != View.VISIBLE;
				hidePanels();
				if (bShow) vpMenu.setVisibility(View.VISIBLE);
			}
		});

		// A tab must exist before switchTo(0), since switchTo and the back and forward buttons
		// index into tabs.
		addTab();
		switchTo(0);
		startService(new Intent(this, RegistrationService.class));
		Log.checkStatus(this);
		// A widget launch is handled here on create; later launches arrive through onNewIntent.
		handleWidget(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest launch instead of the first.
		setIntent(intent);
		handleWidget(intent);
	}

	/**
	 * The widget's search extra focuses the address bar and shows the keyboard; its voice extra
	 * runs menu action 7; any other intent does nothing.
	 */
	private void handleWidget(Intent intent) {
		String sFrom = intent.getStringExtra(SearchWidget.TAG_FROM_WIDGET);
		if (SearchWidget.TAG_FROM_WIDGET_SEARCH.equals(sFrom)) {
			etAddress.requestFocus();
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etAddress,
					InputMethodManager.SHOW_IMPLICIT);
		} else if (SearchWidget.TAG_FROM_WIDGET_VOICE.equals(sFrom)) {
			onMenuPressed(7);
		}
	}

	/** A new tab: its web view hands the page's events to the presenter. */
	private CustomWebView addTab() {
		final CustomWebView wv = new CustomWebView(this, null);
		final TextView tvTitle = new TextView(this);
		// The title view's id is the tab's identity: progress, showtab and requestupdate find the
		// tab by it, because indexes shift when earlier tabs close.
		tvTitle.setId(nextTabId++);
		tvTitle.setText(R.string.new_tab_title);
		// Page scripts reach ParseJavaScriptInterface under the name HtmlParser.PARSE_TAG.
		wv.addJavascriptInterface(new ParseJavaScriptInterface(this), HtmlParser.PARSE_TAG);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				presenter.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				presenter.onPageFinished(view, url);
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			private WebChromeClient.CustomViewCallback mCallback;
			private int mOrientation;

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress is reported by title id, not index, so it still finds this tab after
				// earlier tabs close.
				presenter.onProgressChanged(tvTitle.getId(), newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The index is looked up when the title arrives; it is -1 if the tab was already
				// removed, which onReceivedTitle ignores.
				presenter.onReceivedTitle(tabs.indexOf(wv), title);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// Returning true tells WebView a window will be supplied; onCreateWindow below
				// adds the tab and sends the transport message.
				presenter.onCreateWindow(resultMsg);
				return true;
			}

			@Override
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				mCallback = callback;
				// The orientation at entry is saved so onHideCustomView can restore it.
				mOrientation = getRequestedOrientation();
				// Marks this client as the one in full screen, so onBackPressed can call its
				// onHideCustomView.
				fullscreenClient = this;
				flFullscreen.addView(view);
				presenter.onShowCustomView();
			}

			@Override
			public void onHideCustomView() {
				fullscreenClient = null;
				presenter.onHideCustomView(flFullscreen, mCallback, mOrientation);
			}

			// Before Android 5 the page's file chooser calls this.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				presenter.openFileChooser(uploadMsg);
			}

			@Override
			public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback,
					FileChooserParams params) {
				// Wraps the single-Uri callback so the array-based chooser shares the same picker;
				// a cancelled pick gives null rather than an empty array.
				presenter.openFileChooser(new ValueCallback<Uri>() {
					public void onReceiveValue(Uri value) {
						filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
					}
				});
				return true;
			}
		});
		wv.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return presenter.onLongClick();
			}
		});
		tabs.add(wv);
		tabTitles.add(tvTitle);
		// The tabs button shows the count, e.g. 2 after the second addTab.
		btnTabs.setText(getString(R.string.tabs_count, tabs.size()));
		return wv;
	}

	/**
	 * Shows the tab at index in the web frame; a tab without a real page shows the home pager and
	 * an empty address bar instead. The index must be valid for tabs.
	 */
	private void switchTo(int index) {
		current = index;
		CustomWebView wv = tabs.get(current);
		flWeb.removeAllViews();
		flWeb.addView(wv);
		boolean bHome = !hasPage(wv);
		vpHome.setVisibility(bHome ? View.VISIBLE : View.GONE);
		flWeb.setVisibility(bHome ? View.GONE : View.VISIBLE);
		// Passing false suppresses filtering, so setting the text does not pop up suggestions.
		etAddress.setText(bHome ? "" : wv.getUrl(), false);
		// Hidden on every switch; onPageStarted and onProgressChanged show it again only for the
		// current tab.
		pbPage.setVisibility(View.GONE);
	}

	private static boolean hasPage(WebView wv) {
		// about:blank counts as no page, because showHome loads it to empty a tab.
		return wv.getUrl() != null && !"about:blank".equals(wv.getUrl());
	}

	/** Empties the current tab, which then shows the home pages. */
	private void showHome() {
		CustomWebView wv = tabs.get(current);
		wv.stopLoading();
		wv.loadUrl("about:blank");
		// History is cleared after loading about:blank so Back cannot return to the old page.
		wv.clearHistory();
		switchTo(current);
	}

	private void load(String url) {
		hidePanels();
		tabs.get(current).loadUrl(url);
		switchTo(current);
	}

	/** The address bar's rule: an address loads, other text is searched on the portal. */
	private void go(String sText) {
		sText = sText.trim();
		// Blank or all-space text does nothing.
		if (sText.length() == 0) return;
		if (sText.contains("://") || sText.startsWith("about:")) {
			load(sText);
		} else if (!sText.contains(" ") && sText.contains(".")) {
			load("http://" + sText);
		} else {
			try {
				load(SEARCH_URL + URLEncoder.encode(sText, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes the menu pager, the tab list and the keyboard; the web frame and home pager are left
	 * as they are.
	 */
	private void hidePanels() {
		vpMenu.setVisibility(View.GONE);
		lvTabs.setVisibility(View.GONE);
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(etAddress.getWindowToken(), 0);
	}

	/**
	 * Maps a title-view id to its tab index; an id no tab has falls back to the current tab.
	 */
	private int indexOfTab(int id) {
		for (int i = 0; i < tabTitles.size(); i++) {
			if (tabTitles.get(i).getId() == id) return i;
		}
		return current;
	}

	@Override
	public void onButtonPressed(String s, int styleFrag) {
		// Codes 0, 5 and 6 carry address or search text; code 1 only closes panels; any other code
		// does nothing.
		if (styleFrag == 0 || styleFrag == 5 || styleFrag == 6) {
			// A user's speed-dial page is kept as typed, so it goes through the address bar's rule.
			go(s);
		} else if (styleFrag == 1) {
			hidePanels();
		}
	}

	@Override
	public void onMenuPressed(int position) {
		// Every menu action first closes the menu, the tab list and the keyboard.
		hidePanels();
		switch (position) {
		case 1:
			addTab();
			// A new tab is appended, so its index is size - 1.
			switchTo(tabs.size() - 1);
			break;
		case 2:
			CustomWebView wv = tabs.get(current);
			// Only a tab showing a real page is bookmarked; the title comes from its title view,
			// which holds the new-tab text until a page title arrives.
			if (hasPage(wv)) {
				HistoryItem item = new HistoryItem();
				item.setUrl(wv.getUrl());
				item.setTitle(tabTitles.get(current).getText().toString());
				item.setDate(System.currentTimeMillis());
				db.addBookmarkItem(item);
				Toast.makeText(this, R.string.bookmark_added, Toast.LENGTH_SHORT).show();
			}
			break;
		case 3:
			// onActivityResult loads a URL these screens return in the MESSAGE extra when their
			// result code matches.
			startActivityForResult(new Intent(this, BookmarkActivity.class), Constants.RESULT_HISTORY);
			break;
		case 4:
			startActivityForResult(new Intent(this, HistoryActivity.class), Constants.RESULT_HISTORY);
			break;
		case 5:
			tabs.get(current).reload();
			break;
		case 6:
			showHome();
			break;
		case 7:
			Intent voice = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			voice.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			startActivityForResult(voice, Constants.RESULT_GOOGLE_VOICE_SEARCH);
			break;
		case 8:
			try {
				// When no installed app answers the scan intent, startActivityForResult throws
				// ActivityNotFoundException, shown as a toast.
				startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), Constants.RESULT_QRCODE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.no_qr_scanner, Toast.LENGTH_LONG).show();
			}
			break;
		case 9:
			startActivityForResult(new Intent(this, About.class), Constants.RESULT_ABOUT);
			break;
		case 10:
			Log.switchStatus(this);
			break;
		case 11:
			// The adapter gets array snapshots of both lists, so it is rebuilt each time the list
			// opens.
			lvTabs.setAdapter(new TabAdapters(this, tabTitles.toArray(new TextView[0]), 0, presenter,
					tabs.toArray(new CustomWebView[0])));
			lvTabs.setVisibility(View.VISIBLE);
			break;
		case 12:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked Uri goes back to the page on success, null on cancel or missing data; the
		// callback is then cleared so it answers once.
		if (requestCode == RESULT_FILE_CHOOSER) {
			if (uploadMessage != null)
				uploadMessage.onReceiveValue(resultCode == RESULT_OK && data != null ? data.getData() : null);
			uploadMessage = null;
		} else if ((resultCode == Constants.RESULT_ABOUT || resultCode == Constants.RESULT_HISTORY) && data != null
				&& data.getStringExtra("MESSAGE") != null) {
			// Matched on the result code: a URL in MESSAGE is loaded as is, without go()'s
			// load-or-search rule.
			load(data.getStringExtra("MESSAGE"));
		} else if (requestCode == Constants.RESULT_GOOGLE_VOICE_SEARCH && resultCode == RESULT_OK && data != null) {
			ArrayList<String> words = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Only the first, highest-ranked recognition result is used, and it goes through go().
			if (words != null && !words.isEmpty()) go(words.get(0));
		} else if (requestCode == Constants.RESULT_QRCODE && resultCode == RESULT_OK && data != null) {
			// Scanned text gets the same load-or-search rule as typed text.
			go(data.getStringExtra("SCAN_RESULT"));
		}
	}

	@Override
	public void onBackPressed() {
		CustomWebView wv = tabs.get(current);
		if (fullscreenClient != null) {
			fullscreenClient.onHideCustomView();
		} else if (vpMenu.getVisibility() == View.VISIBLE || lvTabs.getVisibility() == View.VISIBLE) {
			hidePanels();
		} else if (wv.canGoBack()) {
			presenter.goBack(wv);
		} else if (hasPage(wv)) {
			showHome();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void showtab(int id, int i) {
		hidePanels();
		switchTo(indexOfTab(id));
		if (i == 1) showHome();
	}

	@Override
	public void requestupdate(int id) {
		hidePanels();
		int index = indexOfTab(id);
		// Removing at the same index from both lists keeps them in step; destroy releases the
		// removed web view.
		tabs.remove(index).destroy();
		tabTitles.remove(index);
		btnTabs.setText(getString(R.string.tabs_count, tabs.size()));
		// Keeps the same tab on screen where it still exists: tabs A, B, C with current 2 (C),
		// closing A gives index 1, still C; closing C itself gives current == size, so the new
		// last tab, B, is shown.
		switchTo(current > index || current == tabs.size() ? current - 1 : current);
	}

	@Override
	public boolean onLongClick() {
		// Only links and image links with a target URL open in a new tab; returning false leaves
		// other long presses unconsumed.
		WebView.HitTestResult result = tabs.get(current).getHitTestResult();
		if (result == null || result.getExtra() == null || (result.getType() != WebView.HitTestResult.SRC_ANCHOR_TYPE
				&& result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE))
			return false;
		addTab().loadUrl(result.getExtra());
		switchTo(tabs.size() - 1);
		return true;
	}

	@Override
	public void onCreateWindow(Message mes) {
		CustomWebView wv = addTab();
		switchTo(tabs.size() - 1);
		((WebView.WebViewTransport) mes.obj).setWebView(wv);
		mes.sendToTarget();
	}

	@Override
	public void onShowCustomView() {
		// The chrome client has already added the custom view to flFullscreen; this hides both
		// bars and shows that frame.
		hideToolbars();
		flFullscreen.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView(FrameLayout fullScreenContainer, WebChromeClient.CustomViewCallback mCustomViewCallback,
			int mCurrentOrientation) {
		// Undoes onShowCustomView: removes the custom view, tells WebView it is hidden, restores
		// the saved orientation and shows both bars again.
		fullScreenContainer.removeAllViews();
		fullScreenContainer.setVisibility(View.GONE);
		if (mCustomViewCallback != null) mCustomViewCallback.onCustomViewHidden();
		setRequestedOrientation(mCurrentOrientation);
		findViewById(R.id.llTopBar).setVisibility(View.VISIBLE);
		findViewById(R.id.llBottomBar).setVisibility(View.VISIBLE);
	}

	@Override
	public void hideToolbars() {
		findViewById(R.id.llTopBar).setVisibility(View.GONE);
		findViewById(R.id.llBottomBar).setVisibility(View.GONE);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Events from background tabs leave the shared address bar and progress bar alone.
		if (view != tabs.get(current)) return;
		etAddress.setText(url, false);
		pbPage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onProgressChanged(int id, int progress) {
		if (indexOfTab(id) != current) return;
		pbPage.setProgress(progress);
		// Below 100 the bar shows the value, e.g. 40 shows 40%; at 100 it hides.
		pbPage.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
	}

	@Override
	public Context getAppContext() {
		return getApplicationContext();
	}

	@Override
	public void goBack(CustomWebView webview) {
		webview.goBack();
	}

	@Override
	public void goForward(CustomWebView webview) {
		webview.goForward();
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		uploadMessage = uploadMsg;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		startActivityForResult(intent, RESULT_FILE_CHOOSER);
	}

	@Override
	public void onReceivedTitle(int pos, String title) {
		// A negative index means the tab closed before its title arrived.
		if (pos >= 0) tabTitles.get(pos).setText(title);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (view == tabs.get(current)) pbPage.setVisibility(View.GONE);
		// Only addresses starting with http enter history and search parsing; about:blank and
		// other schemes stop here.
		if (url == null || !url.startsWith("http")) return;
		HistoryItem item = new HistoryItem();
		item.setUrl(url);
		item.setTitle(view.getTitle() == null ? url : view.getTitle());
		item.setDate(System.currentTimeMillis());
		db.addHistoryItem(item);

		// The view's tag holds this tab's last finished http URL, which becomes the referrer for
		// the next page; the first page gets an empty referrer.
		String referrer = view.getTag() == null ? "" : (String) view.getTag();
		view.setTag(url);
		Uri uri = Uri.parse(url);
		String host = uri.getHost() == null ? "" : uri.getHost();
		// Only paths starting with /search are parsed; the host picks the engine, and a host
		// matching none of them loads nothing more.
		if (uri.getPath() == null || !uri.getPath().startsWith("/search")) return;
		String engine = null;
		if (host.contains("google.")) engine = HtmlParser.SEARCH_ENGINE_GOOGLE;
		else if (host.contains("bing.")) engine = HtmlParser.SEARCH_ENGINE_BING;
		else if (host.contains("coccoc.")) engine = HtmlParser.SEARCH_ENGINE_COCCOC;
		else if (host.contains("search-portal")) engine = HtmlParser.SEARCH_ENGINE_WADA;
		// Loads the command HtmlParser builds from the engine, the URL and the referrer into the
		// same view.
		if (engine != null) view.loadUrl(HtmlParser.getParseCommand(engine, url, referrer));
	}
}

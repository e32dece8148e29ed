/*
 * Exercises the exchange library inside Robolectric against a local HTTP server: ping spacing,
 * event batching and storage across failed or held uploads, urgent server commands, notifications,
 * package identity, file logging, analytics hits and packet helpers. The server runs for the whole
 * class and its counters are never reset here, so tests compare against values read before they
 * act or use event names made unique per run. Library statics also outlive a test; start() nulls
 * them and re-runs the Application's onCreate so a test sees a fresh launch, and tearDown clears
 * GA_ID.
 */
package com.ixmeno.lib.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.ixmeno.lib.exchange.common.ConnectionUnit;
import com.ixmeno.lib.exchange.common.Log;
import com.ixmeno.lib.exchange.common.Notifications;
import com.ixmeno.lib.exchange.common.PacketsCommon;
import com.ixmeno.lib.exchange.common.SERVERS;
import com.ixmeno.lib.exchange.common.SettingsExchange;
import com.ixmeno.lib.exchange.files.ProtoFileBase;
import com.ixmeno.lib.exchange.nezabudka.ACTIVITIES;
import com.ixmeno.lib.exchange.nezabudka.EventCollector;

import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ExchangeLibTest {
	/**
	 * The Robolectric application every helper works on; start() clears its exchange preferences
	 * and re-runs its onCreate.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void up() {
		StubServer.ensureRunning();
	}

	@AfterClass
	public static void down() {
		StubServer.stopIfStarted();
	}

	/**
	 * GA_ID is a static the analytics test sets; clearing it keeps later tests from reaching a
	 * tracker.
	 */
	@After
	public void tearDown() {
		SettingsExchange.GA_ID = null;
	}

	/**
	 * The app's start as a new process runs it. The library keeps the first test's preferences and
	 * database in statics, so they are dropped first.
	 */
	private void start() throws Exception {
		// Clearing the "exchange" preferences removes "last", so the relaunch pings no matter when
		// an earlier test pinged.
		prefs().edit().clear().commit();
		for (String s : new String[] { "ExchangeLib.oPrefs", "nezabudka.EventCollector.oSelf",
				"nezabudka.EventCollector.oGTracker" }) {
			// Each entry is split at its last dot into class and field:
			// "nezabudka.EventCollector.oSelf" gives class
			// com.ixmeno.lib.exchange.nezabudka.EventCollector and field oSelf.
			Field f = Class.forName("com.ixmeno.lib.exchange." + s.substring(0, s.lastIndexOf('.')))
					.getDeclaredField(s.substring(s.lastIndexOf('.') + 1));
			f.setAccessible(true);
			// A null receiver because the fields are static; nulling them makes the library build
			// them again on the next start.
			f.set(null, null);
		}
		app.onCreate();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("exchange", Context.MODE_PRIVATE);
	}

	/**
	 * Total pings the server has received since it started, across all tests.
	 */
	private static int pings() throws Exception {
		return TestSupport.serverState().getInt("pings");
	}

	/** Packets received whose text holds sPart. */
	private static int packets(String sPart) throws Exception {
		// Matching is on each packet's whole JSON text, so sPart can be a key and value together
		// such as "\"a\":\"cert\"".
		JSONArray a = TestSupport.serverState().getJSONArray("packets");
		int n = 0;
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).toString().contains(sPart)) n++;
		return n;
	}

	private long rows() {
		return stored("select count(*) from events");
	}

	/**
	 * Opens the library's event database read-only for one scalar query and closes it in finally,
	 * so even a failing query leaves no open handle.
	 */
	private long stored(String sQuery) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ixmeno_events.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.longForQuery(db, sQuery, null);
		} finally {
			db.close();
		}
	}

	/** Reads one HTTP request from the socket: its head and its Content-Length body. */
	private static String request(Socket oSocket) throws Exception {
		// The 10 s read timeout makes a client that stops sending fail the test with an exception
		// instead of hanging it.
		oSocket.setSoTimeout(10000);
		DataInputStream oIn = new DataInputStream(oSocket.getInputStream());
		StringBuilder sHead = new StringBuilder();
		// Reads one byte at a time until the blank line that ends the headers, so no byte of the
		// body is consumed early.
		while (sHead.indexOf("\r\n\r\n") < 0)
			sHead.append((char) oIn.readUnsignedByte());
		// Case-insensitive, so "Content-Length: 42" and "content-length:42" both give a 42-byte
		// body; without the header the body is read as empty.
		Matcher m = Pattern.compile("(?i)content-length: *(\\d+)").matcher(sHead);
		byte[] aBody = new byte[m.find() ? Integer.parseInt(m.group(1)) : 0];
		oIn.readFully(aBody);
		return sHead + new String(aBody, "UTF-8");
	}

	private static void answerOk(Socket oSocket) throws Exception {
		// Content-Length 15 is the exact byte count of {"status":"ok"}, and Connection: close plus
		// closing the socket tell the client the response is complete.
		oSocket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 15\r\n"
				+ "Connection: close\r\n\r\n{\"status\":\"ok\"}").getBytes("UTF-8"));
		oSocket.close();
	}

	@Test
	public void startPingsOnceIn4Hours() throws Exception {
		start();
		// Waits until the launch ping has stored its time in "last".
		TestSupport.idleUntil(() -> prefs().getLong("last", 0) > 0);
		// Keeps the client block of the last packet that has one; if no packet carried it, oClient
		// stays null and the next line fails.
		JSONObject oClient = null;
		JSONArray a = TestSupport.serverState().getJSONArray("packets");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).has("client")) oClient = a.getJSONObject(i).getJSONObject("client");
		assertEquals("browser", oClient.getString("app"));
		assertEquals("wada", oClient.getString("vendor"));
		assertEquals("2.13", oClient.getString("ver"));
		// SHA-1 of the signature HostApplication gives the package
		assertEquals("66afe0f952f07d71ade9c66eeff6f4e664d2f818", oClient.getString("as"));
		// Gives any ping still in flight time to land before the baseline count is taken.
		Thread.sleep(300);
		int nPings = pings();

		// A stored "last" 5 hours old lets the next start ping, one an instant old does not.
		prefs().edit().putLong("last", System.currentTimeMillis() - 5 * 3600000L).commit();
		// With "last" 5 hours old, this init and ping must add exactly one ping.
		ExchangeLib.init(app, null, null, null, null, null);
		ExchangeLib.ping();
		TestSupport.idleUntil(() -> pings() == nPings + 1);
		// This second init and ping come right after the first updated "last", so the count must
		// stay at nPings + 1; the half-second sleep gives a stray ping time to show up.
		ExchangeLib.init(app, null, null, null, null, null);
		ExchangeLib.ping();
		Thread.sleep(500);
		assertEquals(nPings + 1, pings());
	}

	@Test
	public void twoEventsGoUpAsOnePacketAndFailedUploadKeepsThem() throws Exception {
		start();
		// A fresh name per run keeps this test's counts apart from events earlier tests left on
		// the server.
		String sName = "ev" + System.nanoTime();
		EventCollector.createEvent(sName, "browser", 5);
		EventCollector.createEvent(sName, "browser", 5);
		// Two occurrences of one name and category must reach the server as a single packet and
		// leave no row behind; the server then counts 2 under "name|category".
		TestSupport.idleUntil(() -> packets(sName) == 1 && rows() == 0);
		JSONObject oEvent = TestSupport.serverState().getJSONObject("events");
		assertEquals(2, oEvent.getInt(sName + "|browser"));
		// Baseline for the activity-open counter, which earlier launches may already have raised.
		int nOpen = oEvent.optInt("act.open|history");
		EventCollector.createEventActivityOpen(ACTIVITIES.HISTORY);
		EventCollector.createEventActivityOpen(ACTIVITIES.HISTORY);
		TestSupport.idleUntil(() -> rows() == 0
				&& TestSupport.serverState().getJSONObject("events").optInt("act.open|history") == nOpen + 2);

		// With the server down, the two occurrences must be merged into one stored row; the sleep
		// confirms the row survives the failed upload.
		StubServer.stopIfStarted();
		try {
			EventCollector.createEvent(sName, "history", 6);
			EventCollector.createEvent(sName, "history", 6);
			TestSupport.idleUntil(() -> rows() == 1);
			Thread.sleep(500);
			assertEquals(1, rows());
		} finally {
			StubServer.ensureRunning();
		}
		// Once the server is back, an explicit send delivers the stored row, which the server
		// counts as 2.
		EventCollector.tryToSend();
		TestSupport.idleUntil(() -> rows() == 0);
		assertEquals(2, TestSupport.serverState().getJSONObject("events").getInt(sName + "|history"));
	}

	@Test
	public void anOccurrenceWrittenDuringAnUploadGoesUpLater() throws Exception {
		start();
		// Waits for the launch ping so it has finished before the server is stopped.
		TestSupport.idleUntil(() -> prefs().getLong("last", 0) > 0);
		String sName = "ev" + System.nanoTime();
		EventCollector.createEvent(sName, "browser", 7);
		TestSupport.idleUntil(() -> rows() == 1);
		// The exchange server takes the upload and answers only when the test says so.
		StubServer.stopIfStarted();
		// After the server is stopped the test binds loopback port 80 itself, so the library's
		// upload lands on a socket it controls; the 10 s accept timeout bounds the wait.
		try (ServerSocket oHeld = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"))) {
			oHeld.setSoTimeout(10000);
			// The upload runs on its own thread because it blocks until the test answers.
			Thread oUpload = new Thread(EventCollector::tryToSend);
			oUpload.start();
			Socket oSocket;
			String sPacket;
			// Requests that do not mention sName get an immediate OK; the loop stops with this
			// event's upload still waiting for its answer.
			while (!(sPacket = request(oSocket = oHeld.accept())).contains(sName))
				answerOk(oSocket);
			// The held upload carries the single occurrence written before it started.
			assertTrue(sPacket, sPacket.contains("\"count\":1"));
			EventCollector.createEvent(sName, "browser", 7);
			// The occurrence written mid-upload must reach storage while the upload is pending, so
			// val summed over all rows reaches 2.
			TestSupport.idleUntil(() -> stored("select sum(val) from events") == 2);
			// Answering OK now acknowledges only the occurrence the held packet carried.
			answerOk(oSocket);
			oUpload.join(10000);
		} finally {
			StubServer.ensureRunning();
		}
		// The server never saw the held upload, so its final count of 1 shows that only the
		// mid-upload occurrence was still stored and sent, and the acknowledged one was not sent
		// twice.
		EventCollector.tryToSend();
		TestSupport.idleUntil(() -> rows() == 0);
		assertEquals(1, TestSupport.serverState().getJSONObject("events").getInt(sName + "|browser"));
	}

	@Test
	public void eventsCreatedAfterDestroyAreStored() throws Exception {
		start();
		// After destroy, a new event must still be written to the database.
		EventCollector.destroy();
		String sName = "ev" + System.nanoTime();
		EventCollector.createEvent(sName, "browser", 8);
		TestSupport.idleUntil(() -> stored("select count(*) from events where name='" + sName + "'") == 1);
	}

	@Test
	public void urgentCommandsDoTheirJobs() throws Exception {
		// Baseline of cert packets, read before the urgent commands are queued.
		int nCerts = packets("\"a\":\"cert\"");
		// Queues three urgent commands on the server for the following start to receive: send a
		// cert, show a notification with a message and link, and open a link.
		TestSupport.adminPost("/admin/urgent", "[{\"act\":\"get cert\"},"
				+ "{\"act\":\"show notification\",\"message\":\"Hello\",\"link\":\"http://news.example/a\"},"
				+ "{\"act\":\"open link\",\"link\":\"http://news.example/b\"}]");
		start();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent[] aStarted = new Intent[1];
		// getNextStartedActivity consumes what it returns, so the first started intent is kept in
		// aStarted across polls.
		TestSupport.idleUntil(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null) aStarted[0] = i;
			return aStarted[0] != null && !shadowOf(nm).getAllNotifications().isEmpty()
					&& packets("\"a\":\"cert\"") > nCerts;
		});
		assertEquals(Intent.ACTION_VIEW, aStarted[0].getAction());
		assertEquals("http://news.example/b", aStarted[0].getDataString());
		// The link opens in a new task, as a start from outside an activity requires.
		assertTrue((aStarted[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Hello", n.extras.getString(Notification.EXTRA_TEXT));
		// Title is the app name and the small icon is the app icon.
		assertEquals(app.getString(vn.wada.browser.R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getApplicationInfo().icon, n.getSmallIcon().getResId());
		// Tapping the notification views its own link, not the one the open-link command used.
		Intent i = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://news.example/a", i.getDataString());
	}

	@Test
	public void notificationsReplaceAndCancelById() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Ids come from a counter that rises by one per call.
		int nId = Notifications.getNewId();
		assertEquals(nId + 1, Notifications.getNewId());
		Notifications.doNotify(app, nId, "T", "one", null, android.R.drawable.ic_dialog_info, false, true, null, false);
		// Posting again with the same id replaces the first notification, so one remains and it
		// shows "two".
		Notifications.doNotify(app, nId, "T", "two", null, android.R.drawable.ic_dialog_info, false, true, null, false);
		assertEquals(1, shadowOf(nm).size());
		assertEquals("two", shadowOf(nm).getNotification(nId).extras.getString(Notification.EXTRA_TEXT));
		// Cancels by the same id, leaving none.
		Notifications.suppressNotify(app, nId);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void unknownPackageIsRefused() throws Exception {
		// A context identical to the app except for the package name it reports.
		Context oOther = new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "vn.wada.mail";
			}
		};
		try {
			SettingsExchange.init(oOther);
			fail();
		} catch (IdentException e) {
			// A refused package leaves IDENT_APP empty.
			assertEquals("", SettingsExchange.IDENT_APP);
		} finally {
			// Re-initialising with the real app restores the identity later tests rely on.
			SettingsExchange.init(app);
		}
	}

	@Test
	public void switchStatusTogglesFileLog() throws Exception {
		// Assumes file logging starts disabled; each toggle flips it and announces the new state
		// in a toast.
		Log.switchStatus(app);
		assertEquals(app.getString(vn.wada.browser.R.string.exch_logger_file_enabled), ShadowToast.getTextOfLatestToast());
		Log.i("first");
		Log.e("second");
		Log.switchStatus(app);
		assertEquals(app.getString(vn.wada.browser.R.string.exch_logger_file_disabled), ShadowToast.getTextOfLatestToast());
		Log.i("third");

		// The log file path is kept in default preferences under "file_name".
		String sFile = PreferenceManager.getDefaultSharedPreferences(app).getString("file_name", null);
		String sText = new String(Files.readAllBytes(new File(sFile).toPath()), "UTF-8");
		// A line begins with day.month.year and a time whose hour, minute, second and millisecond
		// parts are joined by hyphens.
		String sStamp = "\\n\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d-\\d\\d-\\d\\d-\\d{3} ";
		// Then the caller as [class:method:line].
		String sWhere = "\\[ExchangeLibTest:switchStatusTogglesFileLog:\\d+\\]: ";
		// (?s) lets .* cross newlines, so the two lines may sit anywhere in the file as long as
		// "first" precedes "second".
		assertTrue(sText, sText.matches("(?s).*" + sStamp + "i: " + sWhere + "first.*" + sStamp + "e: " + sWhere + "second.*"));
		// Lines logged after disabling must not reach the file.
		assertFalse(sText.contains("third"));
	}

	@Test
	public void fileLogOnUnwritableStorageReturns() {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
		// The stored log file lies on external storage that is gone.
		p.edit().putBoolean("status", true).putString("file_name", app.getExternalFilesDir(null) + "/gone/Log.txt").commit();
		// Passes as long as initialising and logging to the vanished path throw nothing.
		try {
			Log.checkInit(app);
			Log.d("x");
		} finally {
			// Turns file logging off again so later tests do not write to the vanished path.
			p.edit().putBoolean("status", false).commit();
			Log.checkInit(app);
		}
	}

	@Test
	public void gaCallsReachTrackerOnlyWithId() throws Exception {
		start();
		// Without an id the hit is dropped and no tracker is created.
		EventCollector.createGAEvent("menu", "tap", "home", 1L);
		assertTrue(GoogleAnalytics.getInstance(app).trackers.isEmpty());
		// tearDown sets this back to null after the test.
		SettingsExchange.GA_ID = "UA-1-1";
		EventCollector.createGAEvent("menu", "tap", "home", 2L);
		Tracker oTracker = GoogleAnalytics.getInstance(app).trackers.get("UA-1-1");
		// The tracker's last hit carries the category and the value given as text.
		Map<String, String> oHit = oTracker.hits.get(oTracker.hits.size() - 1);
		assertEquals("menu", oHit.get("&ec"));
		assertEquals("2", oHit.get("&ev"));
	}

	@Test
	public void filePacketMessagesAndPacketOrder() throws Exception {
		// The prototype's key becomes the packet's id.
		JSONArray a = PacketsCommon.preparePostFilePacket(new ProtoFileBase() {
			@Override
			public String getKey() {
				return "f42";
			}
		});
		assertEquals("[{\"a\":\"file upload\",\"type\":\"file\",\"id\":\"f42\"}]", a.toString());
		String sAnswer = "{\"messages\":[{\"n\":0},{\"n\":1}]}";
		// Index 1 picks the second entry of "messages"; index 2, past the end, and a reply with no
		// "messages" both give null.
		assertEquals(1, PacketsCommon.getMessage(sAnswer, 1).getInt("n"));
		assertNull(PacketsCommon.getMessage(sAnswer, 2));
		assertNull(PacketsCommon.getMessage("{\"status\":\"ok\"}", 0));

		String sTag = "t" + System.nanoTime();
		// The null middle slot yields a null result and nothing is sent for it.
		String[] aRes = ConnectionUnit.sendPackets(SERVERS.SRV_COMMON, new JSONObject[] {
				new JSONObject().put(sTag, 1), null, new JSONObject().put(sTag, 2) });
		assertTrue(aRes[0].contains("ok") && aRes[1] == null && aRes[2].contains("ok"));
		JSONArray aPackets = TestSupport.serverState().getJSONArray("packets");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < aPackets.length(); i++)
			s.append(aPackets.getJSONObject(i).optInt(sTag));
		// Packets without the tag read 0 through optInt, so dropping zeros leaves "12" only if the
		// two tagged packets arrived in array order.
		assertTrue(s.toString().replace("0", "").equals("12"));
	}
}

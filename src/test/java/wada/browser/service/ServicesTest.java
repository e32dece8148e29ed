/*
 * Calls the app's Services methods, RegistrationService and the report tasks against the stub
 * server. It checks both what they return and what the server recorded, which
 * TestSupport.serverState reads back. Before each test the server is reset through /admin/reset,
 * which reloads its feed files and empties the recorded lists and counters, so counts such as a
 * single registration hold within one test. The server runs for the whole class and is stopped at
 * the end only if this class started it.
 */
package wada.browser.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;
import testsupport.TestSupport;
import wada.browser.activities.RegistrationService;
import wada.browser.databases.DatabaseHandler;
import wada.browser.task.increaseImpression;
import wada.browser.task.interactWithBanner;
import wada.browser.task.trackBehavior;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private final Services service = new Services();
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.ensureRunning();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		StubServer.stopIfStarted();
	}

	@Before
	public void reset() throws Exception {
		// Must run before each test, or registrations and reports from an earlier test would add
		// to the counts checked here.
		TestSupport.adminPost("/admin/reset", "{}");
	}

	@Test
	public void speedDialFeedAndRevisionLandInTheDatabase() throws Exception {
		String feed = service.getAllSpeedDial();
		JSONArray dials = new JSONObject(feed).getJSONArray("getAllSpeedDials");
		// Counts banners over all dials to compare with the rows addSpeeddial stores; e.g. dials
		// with 3 and 4 banners should give 7 rows.
		int banners = 0;
		for (int i = 0; i < dials.length(); i++)
			banners += dials.getJSONObject(i).getJSONArray("banners").length();
		DatabaseHandler db = new DatabaseHandler(app);
		db.addSpeeddial(feed);
		assertEquals(banners, db.getAllBanner().size());
		// The revision must match both the server's speed-dial revision and the one the database
		// holds afterwards.
		int revision = service.ST_getVersionSpeedDial();
		assertEquals(TestSupport.serverState().getInt("revision"), revision);
		assertEquals(revision, db.getVersionBN());
		// getAllSpeechDial is expected to return the same feed, with the same number of dials.
		assertEquals(dials.length(), new JSONObject(service.getAllSpeechDial()).getJSONArray("getAllSpeedDials").length());
	}

	@Test
	public void newsAndUpdateCheck() throws Exception {
		// Asks for the top 2 news items, and the server cuts its list to that many.
		JSONArray news = new JSONObject(service.getTopNews("2", "json")).getJSONObject("result").getJSONArray("news");
		assertEquals(2, news.length());
		assertTrue(news.getJSONObject(0).getJSONObject("source").has("name"));
		assertTrue(new JSONObject(service.getAllHotNews()).getJSONArray("hotnews").length() > 0);
		// The update check echoes the version it was given as clientVersion and says whether that
		// version is allowed.
		JSONObject update = new JSONObject(service.checkUpdate("2.13"));
		assertEquals("2.13", update.getString("clientVersion"));
		assertTrue(update.has("allowClientVersion"));
	}

	@Test
	public void registrationServiceRegistersOnceStoresTheIdAndStops() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("settings", 0);
		// Runs the service twice. Each run must stop itself and leave the register flag set, yet
		// the server must see only one registration.
		for (int i = 0; i < 2; i++) {
			ServiceController<RegistrationService> c = Robolectric.buildService(RegistrationService.class).create().startCommand(0, 1);
			// Both conditions are awaited, so the second run also has to finish before the loop
			// goes on.
			TestSupport.idleUntil(() -> shadowOf(c.get()).isStoppedBySelf() && prefs.getBoolean("register", false));
		}
		JSONArray regs = TestSupport.serverState().getJSONArray("registrations");
		assertEquals(1, regs.length());
		// The id sent to the server and the one stored in the settings preferences must both be
		// the ANDROID_ID from the secure settings.
		String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		assertEquals(id, regs.getJSONObject(0).getString("device_id"));
		assertEquals("2.13", regs.getJSONObject(0).getString("browser_id"));
		assertEquals(id, prefs.getString("device_id", ""));
	}

	@Test
	public void reportsReachTheServer() throws Exception {
		// The second argument is expected to reach the server as the banner id list, so 12.0 gets
		// exactly one impression.
		new increaseImpression(app).execute("a1", "11.0,12.0", "1,2");
		new interactWithBanner(app).execute("11.0", "a1", "1001", "1");
		new trackBehavior(app).execute("open", "p1", "1", "info", "a1");
		// The keyword has non-ASCII letters and an ampersand, so it must survive form encoding and
		// decoding unchanged.
		service.St_addKeyword("", "tiếng Việt & co");
		// Waits until the behavior report is recorded, then reads the whole state once.
		TestSupport.idleUntil(() -> TestSupport.serverState().getJSONArray("behaviors").length() == 1);
		JSONObject state = TestSupport.serverState();
		assertEquals("open", state.getJSONArray("behaviors").getJSONObject(0).getString("action"));
		assertEquals("tiếng Việt & co", state.getJSONArray("keywords").getString(0));
		assertEquals(1, state.getJSONObject("impressions").getInt("12.0"));
		assertEquals(1, state.getJSONObject("interactions").getInt("11.0"));
	}

	@Test
	public void restClientThrowsOnAnErrorAnswerOrNoServer() {
		// The first URL uses a path the server has no answer for, and the second is a connection
		// expected to fail; Execute must throw for both.
		for (String url : new String[] { "http://api.example/no/such/path.php", "http://127.0.0.1:9/" }) {
			RestClient client = new RestClient(url);
			client.AddParam("func", "x");
			try {
				client.Execute(RestClient.RequestMethod.POST);
				// Reached only if Execute returned normally; fail throws an AssertionError, which
				// is an Error and not an Exception, so the catch below does not swallow it.
				fail(url);
			} catch (Exception expected) {
			}
		}
	}
}

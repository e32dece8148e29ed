/*
 * Builds the launcher activity, runs the registration service it asked for, then polls the main
 * looper for up to 20 s until the speed-dial grid and the top-news list each hold more than one
 * entry and the hot-news title has text. It then prints the address bar, tab button, speed-dial
 * titles, hot title, top-news titles and the server's state. It asserts nothing, so a slow or
 * empty load still prints whatever had arrived.
 */
package wada.browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import testsupport.TestSupport;
import vn.wada.browser.R;
import wada.browser.activities.BrowserActivity;
import wada.browser.activities.RegistrationService;
import wada.browser.vo.BannerVO;
import wada.browser.vo.TopNews;

/**
 * The program's start under Robolectric, its Android host here (README: mvn -q test -Dtest=Start).
 * Robolectric creates WApplication from the manifest and launches the launcher activity; this prints
 * what the home screen shows once its background loads are in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "vi")
public class Start {
	/**
	 * Starts the server the home screen's background loads talk to, once for the class.
	 */
	@BeforeClass
	public static void server() {
		StubServer.ensureRunning();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stopIfStarted();
	}

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() carries the activity through create, start, resume and visible.
		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, launcher).setup().get();
		// The host runs the service that the activity starts.
		Robolectric.buildService(RegistrationService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		ListView news = (ListView) activity.findViewById(R.id.lvTopNews);
		TextView hot = (TextView) activity.findViewById(R.id.tvMainTitle);
		// Polls for up to 20 s and carries on without failing if content never arrives.
		long end = System.currentTimeMillis() + 20000;
		// Both lists must hold more than one entry, not just one.
		while (System.currentTimeMillis() < end && !(count(grid) > 1 && count(news) > 1 && hot.length() > 0)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("Address bar: [" + ((TextView) activity.findViewById(R.id.etAddress)).getText() + "] hint: "
				+ ((TextView) activity.findViewById(R.id.etAddress)).getHint());
		System.out.println("Tabs: " + ((TextView) activity.findViewById(R.id.btnTabs)).getText());
		System.out.println("Speed dial:");
		// Grid entries without a title are skipped.
		for (int i = 0; i < count(grid); i++)
			if (((BannerVO) grid.getAdapter().getItem(i)).getTitle() != null)
				System.out.println("  " + ((BannerVO) grid.getAdapter().getItem(i)).getTitle());
		System.out.println("Hot news: " + hot.getText());
		System.out.println("Top news:");
		// The instanceof check skips any list entry that is not a news item.
		for (int i = 0; i < count(news); i++)
			if (news.getAdapter().getItem(i) instanceof TopNews)
				System.out.println("  " + ((TopNews) news.getAdapter().getItem(i)).getTitle());
		// One more second lets requests still in flight reach the server before its state is
		// printed.
		Thread.sleep(1000);
		System.out.println("Server state: " + TestSupport.serverState());
	}

	private static int count(android.widget.AdapterView<?> view) {
		Adapter adapter = view.getAdapter();
		// An adapter not set yet counts as 0, so the loop can run before the loads attach one.
		return adapter == null ? 0 : adapter.getCount();
	}
}

/*
 * Each test builds About, drives the update check or the Facebook icon, and reads the outcome from
 * Robolectric shadows. The server's update answer is set through /admin/update before the screen
 * is built, and check() hides the wait for the asynchronous prompt.
 */
package wada.browser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.TestSupport;
import vn.wada.browser.R;
import wada.browser.utilities.Constants;

/** About: the update check's three answers from the server, and Facebook's URL handed back. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@BeforeClass
	public static void server() {
		StubServer.ensureRunning();
	}

	@AfterClass
	public static void stop() {
		StubServer.stopIfStarted();
	}

	/**
	 * Resets the server after every test so an update answer posted by one test does not leak into
	 * the next.
	 */
	@After
	public void reset() throws Exception {
		TestSupport.adminPost("/admin/reset", "{}");
	}

	/** Clicks "check update" and waits for the prompt that follows the progress dialog. */
	private static AlertDialog check(About a) throws Exception {
		a.findViewById(R.id.btn_check_update).performClick();
		// ProgressDialog is itself an AlertDialog, so the wait passes over it and returns only the
		// prompt that replaces it.
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void upToDateToasts() throws Exception {
		About a = Robolectric.buildActivity(About.class).setup().get();
		a.findViewById(R.id.btn_check_update).performClick();
		// With no update answer posted, the check ends in a toast, not a dialog.
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(a.getString(R.string.you_use_last_version), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerAllowedPromptRemembersDecline() throws Exception {
		// The app's 2.13, which the exchange test asserts as the client version, lies between the
		// minimum 2.0 and the newest 2.14, so an update is offered but not forced.
		TestSupport.adminPost("/admin/update", "{\"minVersion\":\"2.0\",\"newestVersion\":\"2.14\"}");
		About a = Robolectric.buildActivity(About.class).setup().get();
		AlertDialog d = check(a);
		assertFalse(shadowOf(d).isCancelable());
		// The positive button is the decline here: it stores NEVER_UPDATE and the declined version
		// 2.14 in "settings".
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		SharedPreferences p = a.getSharedPreferences("settings", 0);
		assertTrue(p.getBoolean(Constants.NEVER_UPDATE, false));
		assertEquals("2.14", p.getString(Constants.VERSION_NOT_UPDATE, null));
	}

	@Test
	public void disallowedPromptCannotBeCancelled() throws Exception {
		// A minimum of 3.0 is above the app's version, so the prompt insists on updating and
		// cannot be dismissed.
		TestSupport.adminPost("/admin/update", "{\"minVersion\":\"3.0\",\"newestVersion\":\"3.0\"}");
		About a = Robolectric.buildActivity(About.class).setup().get();
		AlertDialog d = check(a);
		assertFalse(shadowOf(d).isCancelable());
		assertEquals(a.getString(R.string.pls_update_new_version_counter), shadowOf(d).getMessage().toString());
	}

	@Test
	public void facebookHandsUrlBack() {
		About a = Robolectric.buildActivity(About.class).setup().get();
		// The click hands the URL back to the caller as the MESSAGE extra with result code
		// RESULT_ABOUT instead of opening it.
		a.findViewById(R.id.ivAboutFacebook).performClick();
		assertEquals(Constants.RESULT_ABOUT, shadowOf(a).getResultCode());
		assertEquals("https://www.facebook.com/examplebrowser",
				shadowOf(a).getResultIntent().getStringExtra("MESSAGE"));
	}
}

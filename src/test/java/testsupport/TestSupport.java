package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/** Shared waiting and stub-server helpers for the tests. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Runs the main looper until the condition holds, for up to 10 s; fails otherwise. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
			Thread.sleep(20);
		}
	}

	/** What the replacement server has received and counted (GET /admin/state). */
	public static JSONObject serverState() throws Exception {
		return new JSONObject(http("GET", "http://localhost/admin/state", null));
	}

	/** Posts a JSON body to an admin path of the replacement server, e.g. "/admin/urgent". */
	public static String adminPost(String path, String json) throws Exception {
		return http("POST", "http://localhost" + path, json);
	}

	private static String http(String method, String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			return buf.toString("UTF-8");
		}
	}
}

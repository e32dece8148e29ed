/*
 * Builds a form-encoded body from the added name/value pairs, posts it to the fixed URL and keeps
 * the answer text for getResponse. Pairs are added with AddParam before Execute; getResponse
 * returns null until an Execute succeeds.
 */
package wada.browser.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Posts form parameters to one URL and keeps the answer's body.
 */
public class RestClient {
	public enum RequestMethod {
		POST
	}

	private final String url;
	/**
	 * Pairs keep insertion order; a repeated name is sent once per pair.
	 */
	private final ArrayList<String[]> params = new ArrayList<String[]>();
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void AddParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	public String getResponse() {
		return response;
	}

	/**
	 * Sends the request; throws on an I/O failure or an answer outside 2xx.
	 */
	public void Execute(RequestMethod method) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String[] p : params) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=');
			// A null value is sent empty, e.g. "name=".
			if (p[1] != null)
				sb.append(URLEncoder.encode(p[1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method.name());
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// A code outside 200 to 299 throws before reading the body, so response keeps its
			// earlier value.
			if (code < 200 || code > 299)
				throw new Exception("HTTP " + code + " from " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			in.close();
			response = buf.toString("UTF-8");
		} finally {
			// Runs both on success and when anything above throws.
			conn.disconnect();
		}
	}
}

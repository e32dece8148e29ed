/*
 * Sends requests to the portal's web services and returns their raw response text. Most methods
 * build a RestClient with form parameters, POST it and catch every exception, so callers see only
 * fallback values: an empty string for text results, 0 for the revision, and nothing at all for
 * the tracking calls. getAllSpeechDial makes the speed-dial request directly with
 * HttpURLConnection and returns null on failure. Each call builds its own client, so no request
 * state carries between calls.
 */
package wada.browser.service;

import com.ixmeno.lib.exchange.common.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class Services {
	public final static String strCheckupdate = "http://wstat.search-portal.example/browser/checkUpdateBrowser.php";
	public final static String strHotNews = "http://services.search-portal.example/hot_news/getHotNews.php";
	public final static String strNews = "http://novo.search-portal.example/api/news";
	/**
	 * Shared endpoint for speed dial, banner, client registration, behavior and keyword calls; the
	 * func parameter tells the server which operation is meant.
	 */
	public final static String strServiceSpeeddial = "http://wstat.search-portal.example/browser/browser.php";
	HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
			return hv.verify("https://secure.search-partner.example", session);
		}
	};

	/**
	 * Posts func=getAllSpeedDials as a form body and reads the reply line by line. Only an HTTP
	 * 200 response is read; any other status or any exception leaves the result null. The finally
	 * block disconnects the connection once it has been opened.
	 */
	public String getAllSpeechDial() {
		String strRetval = null;
		String strParameter = "func=getAllSpeedDials";
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strServiceSpeeddial);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestMethod("POST");
			// The body must be written and closed before getResponseCode, which is what sends the
			// request; the writer uses the platform default charset.
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(strParameter);
			wr.flush();
			wr.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStreamReader isr = new InputStreamReader(conn.getInputStream());
				BufferedReader reader = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Every line, including the last, gets a trailing newline, so a body "a\nb"
					// comes back as "a\nb\n".
					sb.append(line + "\n");
				}
				strRetval = sb.toString();
				isr.close();
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return strRetval;
	}

	/**
	 * Reports one banner interaction with its banner id, device, action and position; failures are
	 * only printed, and the caller gets no result.
	 */
	public void St_interactWithBanner(String strFunc, String strBnid, String strDeviceID, String strAction, String strPosition) {
		RestClient client = new RestClient(strServiceSpeeddial);

		client.AddParam("func", "interactWithBanner");
		client.AddParam("bnid", strBnid);
		client.AddParam("device_id", strDeviceID);
		client.AddParam("action_code", strAction);
		client.AddParam("position", strPosition);
		// ************** Execute POST ***************
		try {
			client.Execute(RestClient.RequestMethod.POST);// POST
		} catch (Exception e) {
			// Xu ly loi no
			e.printStackTrace();
		}
	}

	/**
	 * Sends the banner ids and their positions as list_bnid and list_pos in a single impression
	 * report.
	 */
	public void St_increaseImpression(String strDeviceID, String strListBNID, String strListPos) {
		RestClient client = new RestClient(strServiceSpeeddial);

		client.AddParam("func", "increaseImpression");
		client.AddParam("list_pos", strListPos);
		client.AddParam("device_id", strDeviceID);
		client.AddParam("list_bnid", strListBNID);
		try {
			client.Execute(RestClient.RequestMethod.POST);// POST
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the device and browser with the service; partner is always sent as "0".
	 */
	public void St_registerClient(String strFunc, String strDeviceID, String strBrowserID, String strDeviceName, String strDeviceType, String strScreenResolution, String strIsInstall) {
		RestClient client = new RestClient(strServiceSpeeddial);

		client.AddParam("func", "registerClient");
		client.AddParam("browser_id", strBrowserID);
		client.AddParam("device_id", strDeviceID);
		client.AddParam("device_name", strDeviceName);
		client.AddParam("screen", strScreenResolution);
		client.AddParam("device_type", strDeviceType);
		client.AddParam("isInstall", strIsInstall);
		client.AddParam("partner", "0");
		try {
			client.Execute(RestClient.RequestMethod.POST);// POST
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The reply's getVersionSpeedDial field holds JSON text, which is parsed a second time to read
	 * revision. For example, {"getVersionSpeedDial":"{\"revision\":\" 12 \"}"} yields 12 after
	 * trim. A missing field, bad JSON or a non-numeric revision returns 0.
	 */
	public int ST_getVersionSpeedDial() {
		RestClient client = new RestClient(strServiceSpeeddial);
		int retval = 0;
		client.AddParam("func", "getVersionSpeedDial");
		try {
			client.Execute(RestClient.RequestMethod.POST);// POST
			String response = client.getResponse();
			JSONObject objrs = new JSONObject(response);

			String strVersionInfo = objrs.getString("getVersionSpeedDial");
			JSONObject obrev = new JSONObject(strVersionInfo);
			retval = Integer.valueOf(obrev.getString("revision").trim());
		} catch (Exception e) {
		}
		return retval;
	}
	/**
	 * Same func as getAllSpeechDial but sent through RestClient; failures give an empty string
	 * instead of null, and the whole reply is logged.
	 */
	public String getAllSpeedDial() {
		RestClient client = new RestClient(strServiceSpeeddial);
		String response = "";
		client.AddParam("func", "getAllSpeedDials");
		try {
			client.Execute(RestClient.RequestMethod.POST);// POST
			response = client.getResponse();
			Log.d("GOT: " + response);
		} catch (Exception e) {
			e.printStackTrace();
			response = "";
		}

		return response;
	}

	/**
	 * Posts to the hot news endpoint with no parameters; an empty string means the request failed
	 * or the reply was empty.
	 */
	public String getAllHotNews() {
		RestClient client = new RestClient(strHotNews);
		String response = "";
		try {
			client.Execute(RestClient.RequestMethod.POST);// POST
			response = client.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			response = "";
		}

		return response;
	}
	
	/**
	 * Tracks a user action: the behavior goes in action and the partner id in target, alongside
	 * status and free-form other_info.
	 */
	public void St_trackBehavior(String strFunc, String strDeviceID, String strBehavior, String strPartnerID, String strStatus, String strOtherInfo) {
		RestClient client = new RestClient(strServiceSpeeddial);

		client.AddParam("func", "trackBehavior");
		client.AddParam("target", strPartnerID);
		client.AddParam("device_id", strDeviceID);
		client.AddParam("status", strStatus);
		client.AddParam("other_info", strOtherInfo);
		client.AddParam("action", strBehavior);
		try {
			client.Execute(RestClient.RequestMethod.POST);// POST
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Submits one keyword as word to the shared endpoint; errors are only printed.
	 */
	public void St_addKeyword(String strFunc, String strKeyWord) {
		RestClient client = new RestClient(strServiceSpeeddial);

		client.AddParam("func", "addKeyword");
		client.AddParam("word", strKeyWord);
		try {
			client.Execute(RestClient.RequestMethod.POST);// POST
		} catch (Exception e) {
			// Xu ly loi no
			e.printStackTrace();
		}

	}

	/**
	 * Asks the news API for the given count and format; returns the reply text as it arrives, or
	 * an empty string on failure.
	 */
	public String getTopNews(String strTop,String strFormat) {
		RestClient client = new RestClient(strNews);
		String response = "";
		client.AddParam("top", strTop);
		client.AddParam("format", strFormat);
		try {
			client.Execute(RestClient.RequestMethod.POST);// POST
			response = client.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			response = "";
		}

		return response;
	}
	/**
	 * Sends the installed version to the update checker and returns its raw reply, or an empty
	 * string on failure.
	 */
	public String checkUpdate(String strVersion) {
		RestClient client = new RestClient(strCheckupdate);
		String response = "";
		client.AddParam("version", strVersion);
		try {
			client.Execute(RestClient.RequestMethod.POST);// POST
			response = client.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			response = "";
		}

		return response;
	}
}

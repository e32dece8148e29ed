/*
 * Application subclass that sets ACRA to send crash reports as JSON over HTTP PUT with basic-auth
 * credentials, and returns null from each of the five getters it overrides.
 */
package wada.browser.utilities;

import com.ixmeno.lib.exchange.ProtoApplication;
import com.ixmeno.lib.exchange.common.SettingsExchange;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(
		formKey = "", 
		formUri = "http://crashes.example:5984/acra-wada-browser-2-13/_design/acra-storage/_update/report",
		formUriBasicAuthLogin = "YOUR_ACRA_LOGIN",
		formUriBasicAuthPassword = "YOUR_ACRA_PASSWORD",
		httpMethod = HttpSender.Method.PUT,
		reportType = org.acra.sender.HttpSender.Type.JSON
)
public class WApplication extends ProtoApplication {
	@Override
	public void onCreate() {
		SettingsExchange.toLog=true;
		ACRA.init(this);
		super.onCreate();
		// Set again after super.onCreate(), so the flag ends true whatever the base class's
		// onCreate does to it.
		SettingsExchange.toLog=true;
	}

	@Override
	protected String getGA_ID() {
		return null;
	}

	@Override
	protected String getTJ_ID() {
		return null;
	}

	@Override
	protected String getTJ_KEY() {
		return null;
	}

	@Override
	protected String getAD_PACK() {
		return null;
	}

	@Override
	protected String getEDIT() {
		return null;
	}

}

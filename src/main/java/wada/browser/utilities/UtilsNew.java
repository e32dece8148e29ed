package wada.browser.utilities;

import android.content.Context;

import com.ixmeno.lib.exchange.common.Passport;

public class UtilsNew {

	/**
	 * The app's version name, as the exchange library reports it.
	 */
	public static String getVersion(Context context) {
		return Passport.getAppVersion(context);
	}
}

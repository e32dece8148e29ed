/*
 * Stateless helpers that query the system through a Context on each call: network connectivity,
 * whether the configured locale's language is Vietnamese, the exchange library's version string
 * and the secure Android ID.
 */
package wada.browser.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.ixmeno.lib.exchange.common.Passport;

public class Utils {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, and the null check turns that
		// into false instead of a NullPointerException.
		return info != null && info.isConnected();
	}

	public static boolean isVietnamese(Context context) {
		return "vi".equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	/**
	 * The app's version name, as the exchange library reports it.
	 */
	public static String getVersionApp(Context context) {
		return Passport.getAppVersion(context);
	}

	public static String getAndroiID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}

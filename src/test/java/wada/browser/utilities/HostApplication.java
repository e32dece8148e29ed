package wada.browser.utilities;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.provider.Settings;

/**
 * The host's part of the start under Robolectric: a device gives the installed package its signing
 * certificate and itself an ANDROID_ID, which Robolectric leaves out. Everything else is the real
 * WApplication.
 */
public class HostApplication extends WApplication {
	@Override
	public void onCreate() {
		shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
				new Signature[] { new Signature("3082016a30820113a003020102") };
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		super.onCreate();
	}
}

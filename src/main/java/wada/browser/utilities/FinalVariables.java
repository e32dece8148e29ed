package wada.browser.utilities;

import android.os.Build;

public class FinalVariables {
	// SDK level of the device
	public static final int API = Build.VERSION.SDK_INT;
}

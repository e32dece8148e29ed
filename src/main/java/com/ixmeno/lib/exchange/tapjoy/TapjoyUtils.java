/*
 * Provides one static connect method that takes an Android Context; calling it has no effect.
 */
package com.ixmeno.lib.exchange.tapjoy;

import android.content.Context;

public class TapjoyUtils {
	
	public static void connectTapjoy(Context oContext){
	}

}

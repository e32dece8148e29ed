/*
 * Stands in for Google Analytics v3's MapBuilder, which no registry serves; it uses the v3
 * parameter keys.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder
{
	private final Map<String, String> aMap = new HashMap<String, String>();

	public static MapBuilder createEvent(String sCategory, String sAction, String sLabel, Long nValue)
	{
		MapBuilder oRes = new MapBuilder();
		oRes.aMap.put("&t", "event");
		oRes.aMap.put("&ec", sCategory);
		oRes.aMap.put("&ea", sAction);
		oRes.aMap.put("&el", sLabel);
		oRes.aMap.put("&ev", nValue == null ? null : nValue.toString());
		return oRes;
	}

	public static MapBuilder createAppView()
	{
		MapBuilder oRes = new MapBuilder();
		oRes.aMap.put("&t", "appview");
		return oRes;
	}

	public Map<String, String> build()
	{
		return new HashMap<String, String>(aMap);
	}
}

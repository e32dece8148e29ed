/*
 * Stands in for Google Analytics v3's Tracker, which no registry serves: it keeps the hits it is
 * given in memory and sends nothing.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker
{
	/** Hits given to send, each with the values set before it. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	private final Map<String, String> aParams = new HashMap<String, String>();

	public synchronized void set(String sKey, String sValue)
	{
		aParams.put(sKey, sValue);
	}

	public synchronized void send(Map<String, String> aHit)
	{
		Map<String, String> aRes = new HashMap<String, String>(aParams);
		aRes.putAll(aHit);
		hits.add(aRes);
	}
}

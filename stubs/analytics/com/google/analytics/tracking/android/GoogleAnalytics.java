/*
 * Stands in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry
 * serves. Only the members EventCollector calls; trackers keep their hits in memory and send
 * nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics
{
	private static GoogleAnalytics oInstance;

	/** Trackers made so far, by tracking id. */
	public final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	public static synchronized GoogleAnalytics getInstance(Context oContext)
	{
		if (oInstance == null)
			oInstance = new GoogleAnalytics();
		return oInstance;
	}

	public synchronized Tracker getTracker(String sTrackingId)
	{
		Tracker oTracker = trackers.get(sTrackingId);
		if (oTracker == null)
		{
			oTracker = new Tracker();
			trackers.put(sTrackingId, oTracker);
		}
		return oTracker;
	}
}
